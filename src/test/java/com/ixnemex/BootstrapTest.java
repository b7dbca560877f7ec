/*
 * Tests Bootstrap end to end by running the PostgreSQL command-line tools and the compiled
 * Bootstrap class as child processes. Each scenario creates data with psql, dumps the chosen
 * tables with pg_dump, changes the data, then runs Bootstrap on the dump. Every process goes
 * through run, which fails the test on a nonzero exit and uses the merged output as the failure
 * message.
 */
package com.ixnemex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootstrapTest {

  private static String run (final String... command) throws Exception {
    final var pb = new ProcessBuilder(command).redirectErrorStream(true);
    pb.environment().put("PGPASSWORD", "<DB_PASSWORD>");
    final var process = pb.start();
    final var output = new String(process.getInputStream().readAllBytes()).trim();
    // Output is read to the end before waiting, so a full pipe cannot stall the child.
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  private static String psql (final String sql) throws Exception {
    return run("psql", "-U", "motadata", "-h", "127.0.0.1", "-d", "motadata", "-Atc", sql);
  }

  private static String restore (final String tables, final String setup, final String change) throws Exception {
    psql(setup);
    run("pg_dump", "-U", "motadata", "-h", "127.0.0.1", "-Fc", "-t", tables, "-f", "target/t.dump", "motadata");
    psql(change);
    return run("java", "-cp", "target/classes", "com.ixnemex.Bootstrap", "target/t.dump");
  }

  @Test(timeout = 60000)
  public void restoresDumpedRows () throws Exception {
    // The UPDATE turns both rows into 9, so reading back 1 and 2 shows that the dumped rows were
    // restored.
    final var lines = restore("item", "DROP TABLE IF EXISTS item; CREATE TABLE item (v int); INSERT INTO item VALUES (1), (2)", "UPDATE item SET v = 9").split("\n");
    assertEquals("0", lines[lines.length - 1]);
    assertEquals("1\n2", psql("SELECT v FROM item ORDER BY v"));
    // The pattern s.* dumps all 999 tables in the schema, which is dropped before the restore;
    // only each step's exit status is checked here.
    restore("s.*", "CREATE SCHEMA s; DO $$BEGIN FOR i IN 1..999 LOOP EXECUTE 'CREATE TABLE s.t'||i||'()'; END LOOP; END$$", "DROP SCHEMA s CASCADE");
  }
}
