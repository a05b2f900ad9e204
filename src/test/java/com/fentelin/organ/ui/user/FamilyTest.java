/*
 * Robolectric tests that drive the family, school-approval and collection screens end to end
 * against a TestBackend server running in the same process. Each test first seeds accounts and
 * data through the API classes or the server's stores. It then opens activities with open, moves
 * from one screen to the next by taking the intent an activity started, and hands results back
 * with answer. Server replies arrive asynchronously, so checks on lists and screens go through row
 * and until, which poll through TestBackend.waitFor. setUp builds a fresh backend for every test
 * and tearDown stops it, so no server state carries from one test to the next.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.widget.IndicationViewPager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.SchoolClassApi;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.school.ReqFavorite;
import com.fentelin.organ.server.bean.user.ReqBabayData;
import com.fentelin.organ.server.bean.user.RspObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Circles;
import stubserver.Profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * Two mobiles used as login usernames; in the first test OTHER follows the baby circle that
     * OWNER's mobile finds.
     */
    private static final String OWNER = "13800000001";
    private static final String OTHER = "13800000002";
    /**
     * Created anew in setUp and stopped in tearDown; its server field gives direct access to the
     * stores the screens talk to.
     */
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles the main looper first so a click's startActivity has run, then pops the next started
     * intent from `from` and checks its target class. getNextStartedActivity consumes the intent,
     * so a second call returns the one after it; if nothing was started, next is null and the call
     * throws.
     */
    private static Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * setup() runs create, start and resume with the given intent, so the screen has already sent
     * its first requests when it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result the child set back to the screen that started it for a result. */
    private static void answer(Activity caller, Intent open, Activity child) {
        // The caller's onActivityResult is matched through the intent `open`, so it must be the
        // intent that started() returned for this child. The code is always RESULT_OK, whatever
        // the child set.
        shadowOf(caller).receiveResult(open, Activity.RESULT_OK, shadowOf(child).getResultIntent());
    }

    private static ListView list(View view) {
        // PullToRefreshListView wraps the real ListView; unwrapping it lets every helper work on
        // either kind of layout.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** Waits until the row of the list shows the text in the view with the id (0: the row itself). */
    private static View row(final ListView list, final int row, final int id, final String text) {
        // A one-element array lets the anonymous Callable hand the last built row back out,
        // because captured locals must be final.
        final View[] shown = new View[1];
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Builds a fresh row from the adapter on each poll, with no convertView, so the
                // check sees current data. The result is null while there is no adapter or too few
                // items; row 1, for example, needs a count of at least 2.
                shown[0] = list.getAdapter() == null || list.getAdapter().getCount() <= row ? null
                        : list.getAdapter().getView(row, null, list);
                View v = shown[0] == null ? null : id == 0 ? shown[0] : shown[0].findViewById(id);
                // A null text accepts any existing view, which click uses to wait only for the row
                // to exist. The TextView cast happens only when text is given, so id then has to
                // name a TextView.
                return v != null && (text == null || text.equals(((TextView) v).getText().toString()));
            }
        });
        // The returned view is the one getView built in the last poll, not a child laid out inside
        // the list.
        return shown[0];
    }

    private static void click(ListView list, int row) {
        // Waits for the row to exist, then passes its index as both the position and the id.
        list.performItemClick(row(list, row, 0, null), row, row);
    }

    /** Waits until the screen has finished (id 0) or shows the text in the view with the id. */
    private static void until(final Activity screen, final int id, final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With id 0 the text is never read, so callers pass null.
                return id == 0 ? screen.isFinishing() : text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    @Test
    public void relativesOfABabyCircleAndTheBabysSchool() {
        // The owner sets up a baby, OTHER follows the circle found by the owner's mobile and is
        // approved directly on the server, and the owner signs back in through AccountManager so
        // the family screens act for the circle owner.
        backend.login(OWNER, "secret1");
        BabyData baby = new BabyData();
        baby.name = "小明";
        TestBackend.Answer<RspObject> info = new TestBackend.Answer<RspObject>();
        OrganApi.modifyBabyInfo("张三", baby, info);
        assertNull(info.await().error);
        // After modifyBabyInfo succeeds, the server holds a baby profile for the owner's uid and a
        // circle for that baby; the test reads both back.
        Profiles.Baby stored = backend.server.profiles().baby(AccountManager.getUserInfo2().uid);
        long circle = backend.server.circles().babyCircle(stored.baobaouid).circle_id;
        AccountManager.logout(true);
        backend.login(OTHER, "secret1");
        final long other = AccountManager.getUserInfo2().uid;
        TestBackend.Answer<ObjectCode> follow = new TestBackend.Answer<ObjectCode>();
        CircleApi.requestAttentionByCode(OWNER, follow); // the owner's mobile finds the baby circle
        assertNull(follow.await().error);
        backend.server.circles().approve(circle, other);
        TestBackend.Answer<RspLogin> login = new TestBackend.Answer<RspLogin>();
        // The owner's login has to succeed before any screen opens, because the screens load the
        // circle as the current user.
        AccountManager.loginByPassword(OWNER, "secret1", login);
        assertNull(login.await().error);

        // the relatives, as BabyFeedsActivity's menu starts the screen; one of them
        FamilyActivity family = open(FamilyActivity.class, new Intent().setClassName(RuntimeEnvironment.getApplication(),
                FamilyActivity.class.getName()).putExtra("circleId", circle).putExtra("babyId", stored.baobaouid));
        // Row 0 is the owner, whose tv_name reads "家长" and whose type reads "圈主"; row 1 is OTHER.
        ListView relatives = list(family.findViewById(R.id.pull_refresh_list));
        assertEquals("圈主", ((TextView) row(relatives, 0, R.id.tv_name, "家长").findViewById(R.id.tv_type)).getText());
        click(relatives, 1);
        // The row click starts ShowFamilyActivity, which loads the role asynchronously; until
        // waits for "普通亲友" before the edit button is used.
        ShowFamilyActivity show = open(ShowFamilyActivity.class, started(family, ShowFamilyActivity.class));
        until(show, R.id.tv_show_family_role, "普通亲友");
        show.findViewById(R.id.btn_show_family_edit).performClick();
        ModifyFamilyActivity modify = open(ModifyFamilyActivity.class, started(show, ModifyFamilyActivity.class));
        // member is the server's live record, so later polls read its fields as each save lands;
        // after deletion member() returns null.
        final Circles.Member member = backend.server.circles().member(circle, other);

        // one of the 25 relations; then one's own with the manager role, which cannot be removed
        pickRelation(modify, R.id.relation_3, null);
        modify.findViewById(R.id.save_ok).performClick();
        // FamilyActivity stays open underneath, and its list refreshes row 1 to "爷爷" after the
        // save; on the server, relation_3 is stored as gxid 3.
        row(relatives, 1, R.id.tv_name, "爷爷");
        assertEquals(3, member.gxid);
        // relation_26 leads to InputRelationActivity; the typed name is stored as gxname together
        // with gxid 100.
        pickRelation(modify, R.id.relation_26, "干妈");
        pickRole(modify, R.id.rb_attention_type_manager);
        modify.findViewById(R.id.save_ok).performClick();
        // Saving is asynchronous, so the server record is polled until the role, gxid and name
        // have all changed together.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member.attention_type == Circles.ROLE_MANAGER && member.gxid == 100 && "干妈".equals(member.gxname);
            }
        });
        assertEquals("管理员", ((TextView) row(relatives, 1, R.id.tv_name, "干妈").findViewById(R.id.tv_type)).getText());
        // A manager cannot be deleted: the screen answers with a toast at once and shows no
        // dialog.
        shadowOf(modify).clickMenuItem(R.id.menu_delete);
        assertEquals("不能删除管理员，请先把亲友设置为普通亲友，然后保存，再删除", ShadowToast.getTextOfLatestToast());
        pickRole(modify, R.id.rb_attention_type_member);
        // Clearing the toast first means waitForToast cannot match a "修改成功" left over from an
        // earlier save.
        ShadowToast.reset();
        modify.findViewById(R.id.save_ok).performClick();
        LoginTest.waitForToast("修改成功");
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member.attention_type == Circles.ROLE_MEMBER;
            }
        });
        shadowOf(modify).clickMenuItem(R.id.menu_delete);
        // Confirming the dialog deletes the member; ModifyActivity and ShowFamilyActivity both
        // finish, and the list is left with only the owner, a count of 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        until(modify, 0, null);
        assertNull(backend.server.circles().member(circle, other));
        assertTrue(show.isFinishing());
        assertEquals(1, relatives.getAdapter().getCount());

        // the baby's school, from the user info's babies: added, then a change asked of the new school
        UserInfoActivity user = open(UserInfoActivity.class, new Intent());
        ListView babies = (ListView) user.findViewById(R.id.lv_user_info_babies);
        // The adapter row reads the baby's name, a full-width space and "添加学校" while no school is
        // set; once one is set it reads "修改学校".
        row(babies, 0, 0, "小明　添加学校");
        click(babies, 0);
        Intent add = started(user, ModifyChildSchoolActivity.class);
        ModifyChildSchoolActivity school = open(ModifyChildSchoolActivity.class, add);
        // District 0 with school 1 sets schoolid 2; with no school yet, menu_main_ok applies the
        // change directly, with no approval.
        pickSchool(school, 0, 1);
        assertEquals("浙江省杭州市西湖区", ((TextView) school.findViewById(R.id.tv_area)).getText().toString());
        shadowOf(school).clickMenuItem(R.id.menu_main_ok);
        until(school, 0, null);
        assertEquals(2, stored.schoolid);
        // Handing the result back makes UserInfoActivity reload its babies, which turns the row
        // into "修改学校".
        answer(user, add, school);
        row(babies, 0, 0, "小明　修改学校");
        click(babies, 0);
        school = open(ModifyChildSchoolActivity.class, started(user, ModifyChildSchoolActivity.class));
        // District 1 with school 0 is school 3; because a school is already set, menu_main_send
        // files an approval carrying the message, and the baby stays at school 2.
        pickSchool(school, 1, 0);
        ((EditText) school.findViewById(R.id.et_validate_msg)).setText("搬家了");
        shadowOf(school).clickMenuItem(R.id.menu_main_send);
        until(school, 0, null);
        assertEquals(3, backend.server.mine().approvals().get(0).schoolid);
        assertEquals("搬家了", backend.server.mine().approvals().get(0).message);
        assertEquals(2, stored.schoolid);
    }

    /** Picks 浙江省 杭州市, the district and the school in the order the lists show them. */
    private static void pickSchool(ModifyChildSchoolActivity screen, int district, int school) {
        // The area row shows a region fragment tagged RegionSelectFragment, which is committed by
        // idling; province 0 and city 0 are always picked, then the given district. The school row
        // opens ModifySchoolNameActivity, where the given row is clicked.
        screen.findViewById(R.id.rl_area).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View region = screen.getSupportFragmentManager().findFragmentByTag("RegionSelectFragment").getView();
        click(list(region.findViewById(R.id.lv_province)), 0);
        click(list(region.findViewById(R.id.lv_city)), 0);
        click(list(region.findViewById(R.id.lv_district)), district);
        screen.findViewById(R.id.rl_school).performClick();
        ModifySchoolNameActivity names = open(ModifySchoolNameActivity.class, started(screen, ModifySchoolNameActivity.class));
        click(list(names.findViewById(R.id.lv_modify_school_name)), school);
    }

    @Test
    public void managerAcceptsOneJoinRequestAndRefusesAnother() {
        long[] babies = new long[2];
        // Each pass builds the username by appending i, so the two accounts are 13800000010 and
        // 13800000011; each asks to move its baby to school 2 with a message, leaving a pending
        // request.
        for (int i = 0; i < 2; i++) {
            backend.login("1380000001" + i, "secret1");
            backend.completeProfile();
            babies[i] = AccountManager.getUserInfo2().getBaobaodata().baobaouid;
            TestBackend.Answer<ObjectCode> asked = new TestBackend.Answer<ObjectCode>();
            // as ModifyChildSchoolActivity asks with a message
            OrganApi.postBabyData(new ReqBabayData(babies[i], 2, "西湖区阳光幼儿园", "浙江省", "杭州市", "西湖区", "想入园"), asked);
            assertNull(asked.await().error);
            AccountManager.logout(true);
        }
        // a manager of an app whose baby goes to 西湖区阳光幼儿园 at once (no message) manages that school
        backend.login(OWNER, "secret1");
        backend.completeProfile();
        backend.createApp("1");
        BabyData own = AccountManager.getUserInfo2().getBaobaodata();
        TestBackend.Answer<ObjectCode> moved = new TestBackend.Answer<ObjectCode>();
        OrganApi.postBabyData(new ReqBabayData(own.baobaouid, 2, "西湖区阳光幼儿园", "浙江省", "杭州市", "西湖区", null), moved);
        assertNull(moved.await().error);
        own.schoolid = 2;

        // as the mine tab's entry starts it; the newest request first
        ApprovalListActivity approvals = open(ApprovalListActivity.class, new Intent());
        ListView requests = (ListView) approvals.findViewById(R.id.lv_approval_list);
        // The newest request is first, so row 0 belongs to babies[1] and is accepted through the
        // "agree" dialog, while row 1 belongs to babies[0] and is refused through "refuse". That
        // is why babies[1] ends at school 2 and babies[0] stays at 1.
        row(requests, 0, 0, null).findViewById(R.id.tv_accept).performClick();
        // Idling commits the dialog fragment so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        approvals.getSupportFragmentManager().findFragmentByTag("agree").getView().findViewById(R.id.tv_right).performClick();
        row(requests, 0, R.id.tv_result, "已同意");
        row(requests, 1, 0, null).findViewById(R.id.tv_refuse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        approvals.getSupportFragmentManager().findFragmentByTag("refuse").getView().findViewById(R.id.tv_right).performClick();
        row(requests, 1, R.id.tv_result, "已拒绝");
        assertEquals(2, backend.server.profiles().babyById(babies[1]).schoolid);
        assertEquals(1, backend.server.profiles().babyById(babies[0]).schoolid);
    }

    @Test
    public void myTopicsAndMyCollectedClassesAndTopics() {
        backend.login(OWNER, "secret1");
        backend.completeProfile();
        final long circle = backend.server.circles().babyCircle(AccountManager.getUserInfo2().getBaobaodata().baobaouid).circle_id;
        final long classId = backend.server.school().classIds().get(0);
        // favorite gets a null callback and postFeeds none at all, so their completion is observed
        // by polling the server below.
        new SchoolClassApi().favorite(new ReqFavorite(classId), null);
        for (String title : new String[]{"春游", "画画"}) {
            Feeds feeds = new Feeds();
            feeds.circle_id = circle;
            feeds.title = title;
            CircleApi.postFeeds(feeds);
        }
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.circles().posts(circle).size() == 2 && backend.server.school().isFavorite(classId, AccountManager.getUserInfo2().uid);
            }
        });
        // newest first, as my topics lists them
        List<Circles.Post> posts = backend.server.circles().posts(circle);
        TestBackend.Answer<ObjectCode> collected = new TestBackend.Answer<ObjectCode>();
        // posts.get(1) is the older topic; only that one is collected, which the topic tab checks
        // further down.
        CircleApi.postFeedsAction(posts.get(1).tid, CircleApi.ACTION_COLLECT, collected);
        assertNull(collected.await().error);

        MyTopicActivity topics = open(MyTopicActivity.class, new Intent());
        ListView mine = list(topics.findViewById(R.id.pull_refresh_list));
        row(mine, 0, R.id.tv_title, posts.get(0).title);
        row(mine, 1, R.id.tv_title, posts.get(1).title);
        MyCollectionActivity collection = open(MyCollectionActivity.class, new Intent());
        // The collection screen's first tab lists favourite classes, and its first row shows the
        // class favourited above.
        row(list(collection.findViewById(R.id.school_class_list)), 0, R.id.school_class_title,
                backend.server.school().classInfo(classId).title);
        IndicationViewPager pager = (IndicationViewPager) collection.findViewById(R.id.indication_view_pager);
        pager.getTabs().getChildAt(1).performClick();
        ListView topicTab = list(collection.findViewById(R.id.pull_refresh_list));
        row(topicTab, 0, R.id.tv_title, posts.get(1).title);
        // The topic tab shows only the collected topic, so its count is exactly 1.
        assertEquals(1, topicTab.getAdapter().getCount());
    }

    /**
     * For a custom option, InputRelationActivity's result is handed to SelectRelationActivity
     * before that screen's own result goes to the modify screen; select sets its result from the
     * input, so the order matters.
     */
    private static void pickRelation(Activity modify, int option, String custom) {
        modify.findViewById(R.id.layout_relation).performClick();
        Intent open = started(modify, SelectRelationActivity.class);
        SelectRelationActivity select = open(SelectRelationActivity.class, open);
        select.findViewById(option).performClick();
        if (custom != null) {
            Intent input = started(select, InputRelationActivity.class);
            InputRelationActivity screen = open(InputRelationActivity.class, input);
            ((EditText) screen.findViewById(R.id.et_input_relation)).setText(custom);
            screen.findViewById(R.id.btn_input_relation_ok).performClick();
            answer(select, input, screen);
        }
        answer(modify, open, select);
    }

    /**
     * Opens AttentionTypeActivity, clicks the given role option and hands the chosen result back
     * to the modify screen.
     */
    private static void pickRole(Activity modify, int option) {
        modify.findViewById(R.id.layout_attention).performClick();
        Intent open = started(modify, AttentionTypeActivity.class);
        AttentionTypeActivity role = open(AttentionTypeActivity.class, open);
        role.findViewById(option).performClick();
        answer(modify, open, role);
    }
}
