package com.ixnemex;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class BootstrapTest {

  private static String run (final String... command) throws Exception {
    final var pb = new ProcessBuilder(command).redirectErrorStream(true);
    pb.environment().put("PGPASSWORD", "<DB_PASSWORD>");
    final var process = pb.start();
    final var output = new String(process.getInputStream().readAllBytes()).trim();
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  private static String psql (final String sql) throws Exception {
    return run("psql", "-U", "motadata", "-h", "127.0.0.1", "-d", "motadata", "-Atc", sql);
  }

  @Test
  public void restoresDumpedRows () throws Exception {
    psql("DROP TABLE IF EXISTS item; CREATE TABLE item (v int); INSERT INTO item VALUES (1), (2)");
    run("pg_dump", "-U", "motadata", "-h", "127.0.0.1", "-Fc", "-t", "item", "-f", "target/item.dump", "motadata");
    psql("UPDATE item SET v = 9");
    final var stdout = System.out;
    final var printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Bootstrap.main(new String[] {"target/item.dump"});
    } finally {
      System.setOut(stdout);
    }
    final var lines = printed.toString().trim().split("\n");
    assertEquals("0", lines[lines.length - 1]);
    assertEquals("1\n2", psql("SELECT v FROM item ORDER BY v"));
  }
}
