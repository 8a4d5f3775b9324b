/*
 * Checks two behaviours of the app against the server replacement. First, the label list is built
 * from the label rows in the schema, in their order. Second, a statement that fails on the server
 * reaches the caller as an exception whose message carries the database error.
 */
package com.galveno.meetyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galveno.meetyou.DBOclass.DataClass;
import com.galveno.meetyou.entity.LabelEntity;
import com.galveno.meetyou.tools.LabManage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ServerReplacementTest extends AppTestBase {

	@Test
	public void theLabelsComeFromTheSchema() {
		// The list is cleared first, so the names compared are the ones getLabel gathers in this
		// test.
		LabManage.getManage().clearLabList();
		List<String> names = new ArrayList<String>();
		for (LabelEntity label : LabManage.getManage().getLabel()) {
			names.add(label.getName());
		}
		assertEquals(List.of("学习", "唱K", "电影", "美食", "购物", "娱乐", "其他", "活动", "回家"), names);
	}

	@Test
	public void aFailingStatementReachesTheCallerAsItsError() throws Exception {
		try {
			// 10006 checks an application; a missing table makes the server answer status 500.
			sql("DROP TABLE MY_ActApp");
			new DataClass().GetExist(new Object[] { 10006, "{\"0\":1,\"1\":\"u1\"}" });
			fail();
		} catch (Exception e) {
			// The exception's own message is the assertion message, so a failure shows what error
			// came back instead.
			assertTrue(e.getMessage(), e.getMessage().contains("MY_ActApp' doesn't exist"));
		}
	}
}
