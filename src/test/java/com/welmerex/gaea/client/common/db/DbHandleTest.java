package com.welmerex.gaea.client.common.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.core.AppEnvironment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbHandleTest {

	@Test
	public void rowsComeBackAfterAHeaderRow() {
		AppEnvironment.init(RuntimeEnvironment.getApplication());
		DbHandle db = new DbHandle();
		assertFalse(db.open("none.db3", false, "", "", "demo"));
		assertTrue(db.open("demo.db3", true, "", "", "demo"));
		assertTrue(db.execSql("create table t (name text, size integer)"));
		assertTrue(db.execute("insert into t values ('a', 1)"));
		assertTrue(db.execSql("insert into t (name) values ('b')"));
		assertFalse(db.execSql("insert into missing values (1)"));

		ArrayList<String[]> rows = db.query("select name, size from t order by name");
		assertEquals(3, rows.size());
		assertArrayEquals(new String[] { "name", "size" }, rows.get(0));
		assertArrayEquals(new String[] { "a", "1" }, rows.get(1));
		assertNull(rows.get(2)[1]);
		assertNull(db.query("select * from missing"));
		db.close();
	}
}
