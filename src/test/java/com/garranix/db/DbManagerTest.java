package com.garranix.db;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The inform table that pushed notices are kept in. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

	@Test
	public void noticesAreStoredMarkedReadAndDeleted() {
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		db.insert("新线路上线", "m1", "1", "http://www.travel-app.example/wap/route?rid=301", "0");
		db.insert("订单已确认", "m2", "2", "", "0");

		Cursor c = db.queryAll();
		assertEquals(2, c.getCount());
		assertTrue(c.moveToFirst());
		String id = c.getString(0);
		assertEquals("新线路上线", c.getString(1));
		assertEquals("0", c.getString(5));
		c.close();

		db.update(id);
		c = db.queryAll();
		c.moveToFirst();
		assertEquals("1", c.getString(5));
		c.moveToNext();
		assertEquals("0", c.getString(5));
		c.close();

		db.delete(id);
		c = db.queryAll();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("m2", c.getString(2));
		assertFalse(c.moveToNext());
		c.close();
		db.close();
	}
}
