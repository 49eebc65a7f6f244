package com.eldero.youyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldero.stub.ApiServer;
import com.eldero.stub.User;
import com.eldero.youyu.activities.BuyActivity;
import com.eldero.youyu.activities.MoneyActivity;
import com.eldero.youyu.activities.MyAddShopActivity;
import com.eldero.youyu.activities.ShopDActivity;
import com.eldero.youyu.activities.ShopMapActivity;
import com.eldero.youyu.activities.RedListActivity;
import com.eldero.youyu.beans.KeyBean;
import com.eldero.youyu.utils.SharedpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop details, favourites, reviews, dishes and red packets against the stand-in server, logged in. */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {
	private ApiServer server;
	private User me;

	@Before
	public void setUp() {
		server = TestServer.start();
		me = new User();
		me.id = server.store.nextId();
		me.token = "shops-token";
		server.store.users.add(me);
		SharedpUtil.putString(KeyBean.token, me.token);
		SharedpUtil.putBoolean(KeyBean.ls, true);
		// Beside the tea house on the West Lake; the noodle shop is 1.6 km away.
		SharedpUtil.putString(KeyBean.locationLat, "30.2631");
		SharedpUtil.putString(KeyBean.locationLng, "120.1481");
		SharedpUtil.putString(KeyBean.locationCity, "杭州市");
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("api.base");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View row(RecyclerView recycler, int position) {
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void shopRedPacketTakesThePasswordCreditsTheBalanceOnceAndASecondGrabIsRefused() {
		Intent intent = new Intent().putExtra("title", "到店红包").putExtra("type", "2");
		RedListActivity list = Robolectric.buildActivity(RedListActivity.class, intent).setup().get();
		RedListActivity stale = Robolectric.buildActivity(RedListActivity.class, intent).setup().get();
		RecyclerView rows = list.findViewById(R.id.redl_recycler);
		RecyclerView staleRows = stale.findViewById(R.id.redl_recycler);
		TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2 && staleRows.getAdapter().getItemCount() == 2);
		// Within 3 km, nearest first: the noodle shop's packet, then the hot pot's.
		assertEquals("老街面馆", text(row(rows, 0), R.id.red_name));
		assertEquals("断桥火锅", text(row(rows, 1), R.id.red_name));
		assertEquals("0/10", text(row(rows, 0), R.id.red_des));

		row(rows, 0).findViewById(R.id.red_type).performClick();
		View ask = popup().getContentView();
		ask.findViewById(R.id.shop_getred).performClick();
		assertEquals("请输入到店口令", ShadowToast.getTextOfLatestToast());
		((TextView) ask.findViewById(R.id.shop_pass)).setText("8888");
		ask.findViewById(R.id.shop_getred).performClick();
		TestServer.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		Dialog result = ShadowDialog.getLatestDialog();
		double price = me.red_balance;
		assertTrue(price > 0 && price <= 20);
		assertEquals(String.format("%.2f元现金红包", price), text(result.getWindow().getDecorView(), R.id.red_submit));
		TestServer.waitFor(() -> " 已领取 ".equals(text(row(rows, 0), R.id.red_type)));
		assertFalse(row(rows, 0).findViewById(R.id.red_type).isEnabled());
		assertEquals("1/10", text(row(rows, 0), R.id.red_des));

		MoneyActivity money = Robolectric.setupActivity(MoneyActivity.class);
		TestServer.waitFor(() -> text(money.getWindow().getDecorView(), R.id.red_text).length() > 0);
		assertEquals(String.format("￥%.2f", price), text(money.getWindow().getDecorView(), R.id.red_text));

		// The other screen still offers it: the server refuses the second grab with its message.
		row(staleRows, 0).findViewById(R.id.red_type).performClick();
		View again = popup().getContentView();
		((TextView) again.findViewById(R.id.shop_pass)).setText("8888");
		again.findViewById(R.id.shop_getred).performClick();
		TestServer.waitFor(() -> "您已领取过该红包".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("很遗憾", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.red_des));
		assertEquals(price, me.red_balance, 0);
	}
	@Test
	public void shopDetailShowsTheShopAndItsButtonsFavouriteCallMapBuyAndShare() {
		ShopDActivity shop = Robolectric.buildActivity(ShopDActivity.class, new Intent()
				.putExtra("id", "1").putExtra("title", "老街面馆").putExtra("zhe", "100")).setup().get();
		View root = shop.getWindow().getDecorView();
		TestServer.waitFor(() -> text(root, R.id.shopd_name).length() > 0);
		assertEquals("老街面馆", text(root, R.id.shopd_name));
		assertEquals("4.5分", text(root, R.id.shopd_store));
		assertEquals("湖滨路12号", text(root, R.id.shopd_address));
		assertEquals("片儿川", text(root, R.id.shopd_food1n));
		assertEquals("30人推荐", text(root, R.id.shopd_food1p));
		assertEquals("阿杰", text(root, R.id.review_name1));
		assertEquals("葱油拌面 小笼包", text(root, R.id.review_names1));
		assertEquals(301, server.store.data.getAsJsonArray("shops").get(0).getAsJsonObject().get("click_num").getAsInt());

		// Favourite: added, listed among the user's shops, then removed.
		shop.findViewById(R.id.titlebar_righti).performClick();
		TestServer.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		MyAddShopActivity mine = Robolectric.setupActivity(MyAddShopActivity.class);
		RecyclerView favourites = mine.findViewById(R.id.shopl_recycler);
		TestServer.waitFor(() -> favourites.getAdapter().getItemCount() == 1);
		assertEquals("老街面馆", text(row(favourites, 0), R.id.shop_name));
		TestServer.waitFor(() -> server.store.data.getAsJsonArray("shops").get(0).getAsJsonObject().get("click_num").getAsInt() == 302);
		shop.findViewById(R.id.titlebar_righti).performClick();
		TestServer.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		TestServer.waitFor(() -> server.store.data.getAsJsonArray("favourites").size() == 0);

		shop.findViewById(R.id.shopd_call).performClick();
		assertEquals("13800000001", text(popup().getContentView(), R.id.update_des));
		shop.findViewById(R.id.shopd_address).performClick();
		Intent map = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("30.259", map.getStringExtra("lat"));
		shop.findViewById(R.id.shopd_buy).performClick();
		Intent buy = shadowOf(shop).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("88", buy.getStringExtra("zhe"));
		shop.findViewById(R.id.titlebar_rightt).performClick();
		popup().getContentView().findViewById(R.id.share_weixin).performClick();
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
