package com.galveno.meetyou.chat;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galveno.meetyou.AppTestBase;
import com.galveno.meetyou.MainActivity;
import com.galveno.meetyou.R;
import com.galveno.meetyou.entity.ChatMgEntity;
import com.galveno.meetyou.tools.ChatListMemory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatActivityTest extends AppTestBase {

	@Before
	public void users() throws Exception {
		addUser("u1", "小明", "pw", "001");
		addUser("u2", "小红", "pw", "001");
		addUser("u3", "小刚", "pw", "001");
	}

	/** Logs in as u1, opens the chat tab and waits for its conversation list. */
	static ListView chatTab(int rows) throws Exception {
		MainActivity main = login("u1", "pw");
		((android.view.ViewGroup) main.findViewById(R.id.main_ll)).getChildAt(1).performClick();
		waitUntil(() -> main.findViewById(R.id.chat_list) != null
				&& ((ListView) main.findViewById(R.id.chat_list)).getAdapter().getCount() == rows + 2);
		return (ListView) main.findViewById(R.id.chat_list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theChatTabListsEachPartnerWithTheLastMessageAndAnUnreadDot() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u1','u3','2024-05-01 09:00:00','明天见')");
		BufferedImage photo = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(photo, "png", png);
		sql("UPDATE MY_User SET user_profile=? WHERE user_id='u2'", png.toByteArray());
		ListView list = chatTab(2);

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小刚", text(row, R.id.chat_list_item_nickname));
		assertEquals(View.GONE, row.findViewById(R.id.chat_list_item_new).getVisibility());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("小红", text(row, R.id.chat_list_item_nickname));
		assertEquals("在吗", text(row, R.id.chat_list_item_message));
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_list_item_new).getVisibility());
		ImageView head = (ImageView) row.findViewById(R.id.chat_list_item_head);
		waitUntil(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 20);
	}

	@Test
	public void openingAConversationShowsItsLocalHistory() throws Exception {
		sql("INSERT INTO MY_ChatMg (chatMg_sender,chatMg_recieve,chatMg_time,chatMg_content) VALUES ('u2','u1','2024-05-01 10:00:00','在吗')");
		for (String[] m : new String[][] { { "u2", "u1", "在吗" }, { "u1", "u2", "在的" }, { "u3", "u1", "别人的" } }) {
			ChatMgEntity e = new ChatMgEntity();
			e.getSender().setId(m[0]);
			e.getRecieve().setId(m[1]);
			e.setContent(m[2]);
			ChatListMemory.writeChat(RuntimeEnvironment.getApplication(), e);
		}
		ListView list = chatTab(1);
		list.performItemClick(null, 1, 1);
		ChatActivity chat = next(ChatActivity.class);

		assertEquals("小红", text(chat.getWindow().getDecorView(), R.id.chat_contact_name));
		ListView history = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("在吗", text(history.getAdapter().getView(0, null, history), R.id.chatlist_text));
		assertEquals("在的", text(history.getAdapter().getView(1, null, history), R.id.chatlist_text));
	}
}
