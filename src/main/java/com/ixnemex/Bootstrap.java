/*
 * Restores a PostgreSQL dump by running pg_restore against a local database, waiting for it and
 * printing timestamped start and end lines and its exit code.
 */
package com.ixnemex;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.util.List;

public class Bootstrap {

  private static final String CURRENT_DIR = System.getProperty("user.dir");

  public static final String PATH_SEPARATOR = FileSystems.getDefault().getSeparator();

  public static void main (final String[] args) throws IOException, InterruptedException {

    // A missing argument throws ArrayIndexOutOfBoundsException; the name resolves against the
    // working directory.
    final var dumpFile = args[0];

    System.out.println(System.currentTimeMillis() + " :: starting restore for dump file: " + dumpFile);

    // With -c, existing objects are dropped before recreation.
    final ProcessBuilder pb = new ProcessBuilder(
      List.of("pg_restore", "-U", "motadata", "-h", "127.0.0.1", "-d", "motadata", "-c", CURRENT_DIR + PATH_SEPARATOR + dumpFile));

    pb.environment().put("PGPASSWORD", "<DB_PASSWORD>");

    pb.inheritIO();

    var process = pb.start();

    var exitCode = process.waitFor();

    System.out.println(System.currentTimeMillis() + " :: done restore for dump file: " + dumpFile);

    // Printed, not returned as this process's status.
    System.out.println(exitCode);

  }

}
