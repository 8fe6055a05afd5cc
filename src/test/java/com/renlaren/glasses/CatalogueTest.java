/*
 * Drives the shop's main screen under Robolectric against a live ShopServer that each test starts
 * for itself. setUp walks from the logo screen to the sliding main activity. Each test then clicks
 * through the left filter menu, the right sort menu, search, paging, the top banners and list
 * rows. Clicks go through real views and are followed by fixed idle periods, while waitFor polls
 * until the list, fed by real HTTP requests, reaches the expected state. List contents are read by
 * asking the list's own adapter for fresh rows, so checks do not depend on what is laid out on
 * screen.
 */
package com.renlaren.glasses;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.renlaren.glasses.constants.ActionString;
import com.renlaren.glasses.db.GoodsData;
import com.renlaren.glasses.model.Menu;
import com.renlaren.glasses.ui.activity.GoodsDetailActivity;
import com.renlaren.glasses.ui.activity.LogoActivity;
import com.renlaren.glasses.ui.activity.SearchActivity;
import com.renlaren.glasses.ui.activity.SlidingPresentshopActivity;
import com.renlaren.glasses.ui.activity.WebviewActivity;
import com.renlaren.glasses.ui.adapter.LeftMenuAdapter;
import com.renlaren.glasses.utils.ImageLoad;
import com.yoka.android.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kankan.wheel.widget.WheelView;
import launcher.AppLauncher;
import shopserver.ShopServer;

/** The goods tab, the left filter menu and search, the search screen, paging, the right sort menu, the top bars. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/**
	 * Started in setUp and stopped in tearDown, so every test gets its own server.
	 */
	private ShopServer server;
	/**
	 * The activity the logo screen leads to; every view lookup and click helper works on it.
	 */
	private SlidingFragmentActivity main;

	@Before
	public void setUp() {
		// GoodsData.filter is static and outlives a test; clearing it before the app starts keeps
		// one test's filter from narrowing the next test's list.
		GoodsData.filter = null;
		server = AppLauncher.startServer();
		Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// follow lets the logo screen run for up to 5000 ms and returns the activity it started;
		// the cast and assertion fail fast if it led elsewhere.
		main = (SlidingFragmentActivity) AppLauncher.follow(logo, 5000);
		assertTrue(main instanceof SlidingPresentshopActivity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private void click(int id) {
		// performClick returns false when the view has no click listener, so the assertion catches
		// a dead view; the 1.5 s idle lets the screen change or request the click triggered run.
		assertTrue(view(id).performClick());
		AppLauncher.idle(1500);
	}

	private ListView goodsList() {
		// The list is wrapped by the pull-to-refresh view; rows and header counts belong to the
		// inner ListView.
		return ((PullToRefreshListView) view(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Goods names the list shows, through its own adapter. */
	private List<String> names() {
		ListView list = goodsList();
		List<String> out = new ArrayList<String>();
		// Starts after the header views so only goods rows count; asking for each position with a
		// null convertView inflates a fresh row, so the result reflects the adapter's data rather
		// than the rows laid out.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
		}
		return out;
	}

	/** Lets the app run (its requests are real) until done, at most 100 rounds. */
	private void waitFor(BooleanSupplier done) {
		// Up to 100 rounds of 200 ms idling, about 20 s; it returns silently on timeout, so
		// callers assert the condition again afterwards to get a failure message.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			AppLauncher.idle(200);
		}
	}

	private void assertNames(List<String> expected) {
		// Waits first, then asserts with the same check so a timeout reports the expected and
		// actual names.
		waitFor(() -> expected.equals(names()));
		assertEquals(expected, names());
	}

	private void assertCount(int expected) {
		waitFor(() -> names().size() == expected);
		assertEquals(expected, names().size());
	}

	private String title() {
		return ((TextView) view(R.id.textview)).getText().toString();
	}

	private void clickRow(ListView list, int position) {
		// A freshly built row for that position is passed as the clicked view, and the position
		// doubles as the item id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		AppLauncher.idle(1500);
	}

	/** Clicks the right menu's checkbox whose label is the given text. */
	private void check(String label) {
		ViewGroup group = (ViewGroup) view(R.id.viewgroup);
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			// Each child of the right menu's group holds a label and its checkbox; the first whose
			// label matches is clicked, and the test fails when none match.
			if (label.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
				row.findViewById(R.id.right_menu_checkBox).performClick();
				return;
			}
		}
		fail("no filter " + label);
	}

	private void searchScreen(String keyword) {
		click(R.id.search_txt);
		// The search box opens SearchActivity for a result; the test starts it from that same
		// intent and later hands its result back through receiveResult, as the system would when
		// it finishes.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), asked.intent.getComponent().getClassName());
		Activity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
		((EditText) search.findViewById(R.id.searchEdit)).setText(keyword);
		search.findViewById(R.id.search_btn).performClick();
		assertTrue(search.isFinishing());
		// Only a finished search with SEARCH_RESULT_CODE is passed on; the test then expects the
		// main screen to reload the list for the keyword.
		assertEquals(ActionString.SEARCH_RESULT_CODE, shadowOf(search).getResultCode());
		shadowOf(main).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		AppLauncher.idle(1500);
	}

	@Test
	public void filterMenuNarrowsTheList_clearResets_andRightSortKeepsTheFilter() {
		// The unfiltered first page holds 10 goods; pagingOnPullUp_reloadOnPullDown shows that a
		// second page brings the count to 12.
		assertCount(10);
		click(R.id.fenlei_txt);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) view(R.id.leftMenu_listview);
		View row = menu.getAdapter().getView(0, null, menu);
		assertEquals("分类", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		// Row 0 of the left menu opens the wheel picker; wheel item 2, once confirmed, is expected
		// to read 太阳镜 on the row.
		menu.performItemClick(row, 0, 0);
		assertEquals(View.VISIBLE, view(R.id.FrameLayout_WheelView).getVisibility());
		((WheelView) view(R.id.WheelView)).setCurrentItem(2);
		click(R.id.sure_Button);
		assertEquals("太阳镜", ((TextView) row.findViewById(R.id.Type_Select)).getText().toString());
		click(R.id.sure_Click);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("小镜家的筛选", title());
		assertNames(Arrays.asList("偏光太阳镜", "大框时尚太阳镜"));

		// sorting by price on the right keeps the left filter (LeftFg re-sends it on "left.menu.data")
		click(R.id.rightTxt);
		click(R.id.jiage);
		click(R.id.commit);
		// The price sort reverses the order of the two filtered goods, so the filter survived the
		// sort.
		assertNames(Arrays.asList("大框时尚太阳镜", "偏光太阳镜"));

		click(R.id.fenlei_txt);
		// Clearing the filter and confirming brings the list back to the full first page of 10.
		click(R.id.clear_Button);
		click(R.id.sure_Click);
		assertCount(10);
	}

	@Test
	public void subMenuNodeListsItsGoods_andWebItemOpensThePage() {
		click(R.id.fenlei_txt);
		ListView menu = (ListView) view(R.id.leftMenu_listview);
		// Row 4 of the left menu has a sub-menu; clicking it shows the second-level list instead
		// of closing the menu.
		clickRow(menu, 4);
		ListView erji = (ListView) view(R.id.erji_leftMenu_listview);
		assertEquals(View.VISIBLE, erji.getVisibility());
		// Sub-menu row 1 is a goods node: it closes the menu and titles the list with its own
		// name.
		clickRow(erji, 1);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("太阳镜专区", title());
		assertNames(Arrays.asList("偏光太阳镜", "大框时尚太阳镜"));

		// Row 2 is a web node: it starts WebviewActivity with the page URL in the weburl extra
		// instead of changing the list.
		clickRow(erji, 2);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.host() + "help/content?set=more_away", web.getStringExtra("weburl"));
	}

	@Test
	public void leftSearchBox_andEmptyKeyword() {
		click(R.id.fenlei_txt);
		((EditText) view(R.id.search_text)).setText("隐形");
		click(R.id.Search_Button);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertEquals("隐形", title());
		assertNames(Arrays.asList("日抛隐形眼镜30片", "月抛隐形眼镜6片", "隐形眼镜护理液360ml"));

		click(R.id.fenlei_txt);
		// The empty keyword is refused with a toast, and the list is expected back at its full 10
		// rather than the 3 search results.
		click(R.id.Search_Button);
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertCount(10);
	}

	@Test
	public void searchScreenAnswersTheList_emptyKeywordAndEmptyResult() {
		searchScreen("太阳镜");
		assertEquals("太阳镜", title());
		assertNames(Arrays.asList("偏光太阳镜", "大框时尚太阳镜"));

		// A keyword with no goods leaves the list empty, and the loading text shows the not-found
		// message in its place.
		searchScreen("潜水镜");
		TextView empty = (TextView) view(R.id.loading_txt);
		waitFor(() -> "没有找到相关商品".equals(empty.getText().toString()));
		assertEquals("没有找到相关商品", empty.getText().toString());
		assertEquals(0, names().size());

		click(R.id.search_txt);
		Activity search = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		// Search pressed with no text: the screen stays open and shows a toast, so no result
		// reaches the main screen.
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(main.getString(R.string.input_keywords), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}

	@Test
	public void pagingOnPullUp_reloadOnPullDown() {
		PullToRefreshListView pull = (PullToRefreshListView) view(R.id.pull_refresh_list);
		assertCount(10);
		// pullUp asks for the next page, which appends two goods after the first 10.
		pull.pullUp();
		AppLauncher.idle(1500);
		assertCount(12);
		assertEquals(Arrays.asList("防雾运动眼镜", "折叠老花镜"), names().subList(10, 12));
		// A further pull up finds no more data, so a toast appears and the count stays 12.
		pull.pullUp();
		AppLauncher.idle(1500);
		assertEquals(main.getString(R.string.have_not_more_data), ShadowToast.getTextOfLatestToast());
		assertCount(12);
		// pullDown reloads from the first page, which drops the appended page.
		pull.pullDown();
		AppLauncher.idle(1500);
		assertCount(10);
	}

	@Test
	public void rightMenuSortsAndFilters() {
		assertCount(10);
		click(R.id.rightTxt);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
		click(R.id.jiage);
		// Checked boxes combine with the sort; price order with both filters leaves one goods.
		check("明目");
		check("半框");
		click(R.id.commit);
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNames(Arrays.asList("折叠老花镜"));

		click(R.id.rightTxt);
		click(R.id.xiaoliang);
		check("明目");
		click(R.id.commit);
		// one direction flag is shared by the tabs: the second tab click sorts descending
		assertNames(Arrays.asList("经典板材方框眼镜", "折叠老花镜", "儿童防蓝光眼镜"));
	}

	/** The query the right menu sent with its last commit. */
	private String rightParams() {
		List<Intent> sent = shadowOf(main).getBroadcastIntents();
		// Searches backwards so the latest RIGHT_MENU_SAIXUAN broadcast wins; returns null when
		// the right menu never committed.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (ActionString.RIGHT_MENU_SAIXUAN.equals(sent.get(i).getAction())) {
				return sent.get(i).getStringExtra("right_params");
			}
		}
		return null;
	}

	// A commit sends what the menu shows: no sort text "null" before a sort tab is clicked, and
	// boxes still checked after a commit (the list came back empty, so they were not redrawn) count again.
	@Test
	public void rightMenuCommitsWhatItShows() {
		assertCount(10);
		click(R.id.rightTxt);
		check("明目");
		check("飞行员");
		click(R.id.commit);
		// Passing the params as the message shows the whole query when the check fails.
		assertFalse(rightParams(), rightParams().contains("null"));
		TextView empty = (TextView) view(R.id.loading_txt);
		waitFor(() -> "没有找到相关商品".equals(empty.getText().toString()));
		assertEquals(0, names().size());

		click(R.id.rightTxt);
		click(R.id.jiage);
		click(R.id.commit);
		// brand_id=1 and shape=飞行员 come from the first commit's checks and are sent again without
		// being re-checked.
		assertTrue(rightParams(), rightParams().startsWith("sort=price_asc&"));
		assertTrue(rightParams(), rightParams().contains("brand_id=1") && rightParams().contains("shape=飞行员"));
	}

	@Test
	public void topBarTapOpensItsTarget() {
		ViewPager bars = (ViewPager) view(R.id.bar_viewpager);
		// The banners arrive by request, so the test waits until the pager has an adapter and the
		// bar is shown.
		waitFor(() -> bars.getAdapter() != null && view(R.id.topbar_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, view(R.id.topbar_layout).getVisibility());
		assertEquals(3, bars.getAdapter().getCount());
		// Moving to the middle page makes the pager lay out all three pages as children, so each
		// banner image can be found.
		bars.setCurrentItem(1);
		AppLauncher.idle(1500);
		List<View> imgs = new ArrayList<View>();
		for (int i = 0; i < bars.getChildCount(); i++) {
			imgs.add(bars.getChildAt(i).findViewById(R.id.top_bar_img));
		}
		assertEquals(3, imgs.size());
		// the pager's pages in order: goods of the bar (target 1), web page (2), goods detail (3)
		imgs.sort((a, b) -> Integer.compare(((View) a.getParent()).getLeft(), ((View) b.getParent()).getLeft()));
		imgs.get(0).performClick();
		AppLauncher.idle(1500);
		assertEquals("镜框特价", title());
		assertNames(Arrays.asList("经典板材方框眼镜", "复古圆框金属眼镜", "偏光太阳镜"));

		imgs.get(2).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("goods_id"));

		imgs.get(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.host() + "help/content?set=more_away", web.getStringExtra("weburl"));
	}

	private View goodsRow(String name, View reused) {
		ListView list = goodsList();
		// Position is the header count plus the name's index in names(); passing reused as
		// convertView makes the adapter rebind that row, as scrolling does.
		return list.getAdapter().getView(list.getHeaderViewsCount() + names().indexOf(name), reused, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int drawable(View row, int id) {
		// The resource id the ImageView's drawable was built from, as Robolectric's shadow records
		// it.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A row the list hands back for another position shows that position's own state. */
	@Test
	public void recycledRowsShowTheirNewEntry() {
		assertCount(10);
		View row = goodsRow("月抛隐形眼镜6片", null); // none in stock
		// Out of stock, the up image is invisible; rebinding the same row to goods in stock must
		// show it again.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_up).getVisibility());
		assertEquals(View.VISIBLE, goodsRow("偏光太阳镜", row).findViewById(R.id.img_up).getVisibility());

		// the left menu: an entry with an image, then its row reused for one without
		Menu pic = new Menu(), plain = new Menu();
		pic.title = "镜框";
		pic.image_url = server.host() + "g1_t.png";
		plain.title = "太阳镜";
		LeftMenuAdapter left = new LeftMenuAdapter(main, new ImageLoad(main));
		left.setMenuList(new ArrayList<Menu>(Arrays.asList(pic, plain)));
		// With null parent and convertView the adapter inflates a new row.
		View entry = left.getView(0, null, null);
		assertEquals(View.VISIBLE, entry.findViewById(R.id.menu_img).getVisibility());
		// Reusing the image row for a menu without image_url must hide the image rather than keep
		// the old one.
		assertEquals(View.GONE, left.getView(1, entry, null).findViewById(R.id.menu_img).getVisibility());

		// the sub-menu's head row reused for an entry
		click(R.id.fenlei_txt);
		clickRow((ListView) view(R.id.leftMenu_listview), 4);
		ListView erji = (ListView) view(R.id.erji_leftMenu_listview);
		// Row 0 of the sub-menu is its head row; reused as convertView for row 1, it must still
		// show the entry's text.
		View head = erji.getAdapter().getView(0, null, erji);
		assertEquals("太阳镜专区", text(erji.getAdapter().getView(1, head, erji), R.id.erji_text));
	}

	/** A like answered after its row was reused for other goods lands on the liked goods, not on the row. */
	@Test
	public void likeAnsweredAfterScrollingKeepsToItsGoods() {
		assertCount(10);
		View row = goodsRow("偏光太阳镜", null); // 70 wishes
		// The like request starts here and is answered during the idle below, after the row has
		// already been rebound.
		row.findViewById(R.id.like_ll).performClick();
		goodsRow("经典板材方框眼镜", row); // 36 wishes, not liked
		AppLauncher.idle(1500);
		// The row now shows the other goods, with their 36 wishes and the plain like icon,
		// untouched by the answer.
		assertEquals("36", text(row, R.id.text0));
		assertEquals(R.drawable.bt_like_grid, drawable(row, R.id.img_down));
		goodsRow("偏光太阳镜", row);
		// Rebinding to the liked goods shows 70 + 1 = 71 and the highlighted icon, so the answer
		// was stored on the goods and not on the row.
		assertEquals("71", text(row, R.id.text0));
		assertEquals(R.drawable.bt_like_grid_h, drawable(row, R.id.img_down));
	}
}
