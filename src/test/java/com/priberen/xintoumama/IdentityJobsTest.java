package com.priberen.xintoumama;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priberen.xintoumama.activity.BusinessPropertyActivity;
import com.priberen.xintoumama.activity.HomeMainActivity;
import com.priberen.xintoumama.activity.PerfectEnterpriseInfoActivity;
import com.priberen.xintoumama.activity.PerfectIdentityInfoActivity;
import com.priberen.xintoumama.bean.IndustryBean;
import com.priberen.xintoumama.config.ApiConfig;
import com.priberen.xintoumama.standin.Account;
import com.priberen.xintoumama.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Identity completion: the personal and the merchant screen, their pickers and their photos. */
public class IdentityJobsTest extends AppTestBase {
    private static final String ID_NO = "11010519491231002X";


    /**
     * The host as the app's device has it. FileProvider keeps the roots it read in a static map, which outlives the
     * test that filled it (each test has its own external storage directory): dropped, as in a new app process.
     * The app (targetSdk 28) has legacy storage, whose media store takes a row by its _data path (the crop step
     * inserts one); Robolectric's FakeMediaProvider refuses that as for a scoped-storage app, so it is taken out
     * for these tests and the resolver records the row and answers its content URI.
     */
    @Before
    public void deviceStorage() {
        freshFileProviderRoots();
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    @After
    public void freshFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Setup: a new account of that type, logged in with the flags LoginActivity saves; storage and camera usable. */
    private Account newUser(String phone, int type) {
        Account a = server.state().createAccount(phone, "abc12345", type, null);
        SharedPreferencesUtil.SetAuthToken(server.state().newToken(a), app);
        SharedPreferencesUtil.SetIdentitystate(false, app);
        SharedPreferencesUtil.SetUserType(type, app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return a;
    }

    private static void jpeg(OutputStream out, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        out.close();
    }

    /** Taps a photo frame and 拍照: the camera app's intent. */
    private Intent camera(Activity a, int frame) {
        click(a, frame);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent camera = nextStarted(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** The file behind an EXTRA_OUTPUT of the app's provider: content://<provider>/external/<path>. */
    private static File output(Intent intent) {
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.priberen.xintoumama.fileProvider", output.getAuthority());
        return new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
    }

    /** The camera app writes its photo to its output: the crop screen that follows. */
    private Intent shoot(Activity a, Intent camera) throws Exception {
        jpeg(new FileOutputStream(output(camera)), 1500, 990);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(a);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    /**
     * Takes a photo on a frame; the crop app, granted its output through the clip data, writes a 500x330 crop
     * there; waits for the upload's reply.
     */
    private void photo(Activity a, int frame) throws Exception {
        Intent crop = shoot(a, camera(a, frame));
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getClipData().getItemAt(0).getUri());
        jpeg(new FileOutputStream(output(crop)), 500, 330);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
    }

    /** The ID-card photo frame whose label ends in that side (人像面 or 国徽面). */
    private static int frameLabelled(Activity a, String side) {
        int[] frames = {R.id.fra_front, R.id.fra_back};
        for (int id : frames) {
            if (((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getText().toString().endsWith(side)) {
                return id;
            }
        }
        throw new AssertionError("no frame labelled " + side);
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }


    private PerfectEnterpriseInfoActivity merchantScreen() throws Exception {
        PerfectEnterpriseInfoActivity e = launch(PerfectEnterpriseInfoActivity.class, new Intent());
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return e;
    }

    /** Opens a picker screen from the merchant screen, ticks the rows, confirms and hands its result back. */
    private Activity pick(PerfectEnterpriseInfoActivity e, int rel, int... rows) throws Exception {
        click(e, rel);
        Intent open = nextStarted(e);
        Activity p = launch((Class<? extends Activity>) Class.forName(open.getComponent().getClassName()), open);
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) p.findViewById(R.id.mListView);
        for (int r : rows) {
            list.performItemClick(list.getChildAt(r), r, r);
        }
        shadowOf(getMainLooper()).idle();
        p.findViewById(R.id.tv_sure).performClick();
        if (p.isFinishing()) {
            shadowOf(e).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        }
        return p;
    }

    /** Turns a wheel as a scroll ends: the new value, with the wheel's change listener told. */
    private void turn(Dialog d, int id, int value) {
        ReflectionHelpers.callInstanceMethod(d.findViewById(id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private String wheel(Dialog d, int id) {
        NumberPicker p = (NumberPicker) d.findViewById(id);
        return p.getDisplayedValues()[p.getValue()];
    }

    @Test
    public void personalIdentityWithBothPhotosIsCompletedAndOpensHome() throws Exception {
        Account acc = newUser("13900139001", ApiConfig.userTypePerson);
        PerfectIdentityInfoActivity a = launch(PerfectIdentityInfoActivity.class, new Intent());
        photo(a, frameLabelled(a, "人像面"));
        List<String> files = new ArrayList<>(server.state().files.keySet());
        String portrait = files.get(files.size() - 1);
        photo(a, frameLabelled(a, "国徽面"));
        type(a, R.id.ed_name, "李明");
        type(a, R.id.ed_ID, ID_NO);
        click(a, R.id.tv_submit);
        waitUntil(a::isFinishing);

        assertEquals(HomeMainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(SharedPreferencesUtil.GetIdentitystate(app));
        assertTrue(acc.identityState);
        assertEquals("李明", acc.userName);
        assertEquals(ID_NO, acc.idCardNo);
        assertEquals(portrait, acc.idCardPhotoA);
        assertTrue(acc.idCardPhotoB.contains("_back_"));
        // the crop, scaled to 500x330, as a JPEG
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.state().files.get(acc.idCardPhotoB).data));
        assertEquals(500 + "x" + 330, stored.getWidth() + "x" + stored.getHeight());
    }

    @Test
    public void merchantIdentityWithAllFieldsAndPhotosIsCompletedAndOpensHome() throws Exception {
        Account acc = newUser("13900139002", ApiConfig.userTypeMerchant);
        PerfectEnterpriseInfoActivity e = merchantScreen();
        type(e, R.id.ed_merchant, "长沙味道餐饮");
        pick(e, R.id.rel_industry, 0);
        pick(e, R.id.rel_property, 1);
        pick(e, R.id.rel_method, 0, 2);
        type(e, R.id.ed_shopNO, "3");
        click(e, R.id.rel_adr);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picker_confirm).performClick();
        type(e, R.id.ed_adrMore, "五一大道100号");
        type(e, R.id.ed_license, "91430100MA4L000001");
        type(e, R.id.ed_name, "王芳");
        type(e, R.id.ed_ID, ID_NO);
        photo(e, R.id.fra_license);
        photo(e, R.id.fra_back);
        photo(e, R.id.fra_front);
        click(e, R.id.tv_submit);
        waitUntil(e::isFinishing);

        assertEquals(HomeMainActivity.class.getName(), nextStarted(e).getComponent().getClassName());
        assertTrue(acc.identityState);
        assertEquals("长沙味道餐饮|餐饮美食|企业|自营+联营|3", acc.merchantsName + "|" + acc.industry + "|"
                + acc.attribute + "|" + acc.mode + "|" + acc.shopAmount);
        assertEquals("湖南省长沙市芙蓉区五一大道100号", acc.province + acc.city + acc.area + acc.shopAddress);
        assertEquals("91430100MA4L000001|王芳|" + ID_NO, acc.license + "|" + acc.userName + "|" + acc.idCardNo);
        assertTrue(acc.licensePhoto.contains("_license_") && acc.idCardPhotoA.contains("_face_")
                && acc.idCardPhotoB.contains("_back_"));
    }

    @Test
    public void businessPropertyReturnsTheWholeListWithItsTicks() throws Exception {
        newUser("13900139003", ApiConfig.userTypeMerchant);
        PerfectEnterpriseInfoActivity e = merchantScreen();
        // nothing ticked: the hint, and the screen stays
        Activity p = pick(e, R.id.rel_property);
        assertTrue(p instanceof BusinessPropertyActivity);
        assertEquals("商户属性", text(p, R.id.tv_barTitle));
        assertEquals("请选择商户属性", text(p, R.id.tv_hit));
        assertFalse(p.isFinishing());

        p = pick(e, R.id.rel_industry, 0, 2);
        assertEquals("所属行业", text(p, R.id.tv_barTitle));
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        List<IndustryBean> back = (List<IndustryBean>) shadowOf(p).getResultIntent().getSerializableExtra("list");
        assertEquals(6, back.size());
        assertTrue(back.get(0).isSelect && !back.get(1).isSelect && back.get(2).isSelect);
        assertEquals("餐饮美食+生活服务", text(e, R.id.tv_industry));

        // reopened on the earlier ticks (shown ticked); untick the first
        p = pick(e, R.id.rel_industry, 0);
        ListView list = (ListView) p.findViewById(R.id.mListView);
        assertTrue(list.isItemChecked(2) && list.getChildAt(2).isActivated() && !list.getChildAt(1).isActivated());
        assertEquals("生活服务", text(e, R.id.tv_industry));

        // 开店方式's 确定 row under the list is no row to tick
        ListView methods = (ListView) pick(e, R.id.rel_method, 0).findViewById(R.id.mListView);
        assertFalse(methods.getAdapter().isEnabled(methods.getAdapter().getCount() - 1));
    }

    @Test
    public void addressPickerOpensOnHunanAndReturnsTheTurnedWheels() throws Exception {
        newUser("13900139004", ApiConfig.userTypeMerchant);
        PerfectEnterpriseInfoActivity e = merchantScreen();
        click(e, R.id.rel_adr);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("湖南省长沙市", wheel(d, R.id.np_province) + wheel(d, R.id.np_city));
        turn(d, R.id.np_province, 2);           // 湖北省: its cities and the first city's areas follow
        assertEquals("武汉市江岸区", wheel(d, R.id.np_city) + wheel(d, R.id.np_area));
        turn(d, R.id.np_city, 1);
        turn(d, R.id.np_area, 1);
        d.findViewById(R.id.tv_picker_confirm).performClick();
        assertFalse(d.isShowing());
        assertEquals("湖北省宜昌市伍家岗区", text(e, R.id.tv_address));

        // reopens on the choice; a province whose city has its name shows it once
        click(e, R.id.rel_adr);
        d = ShadowDialog.getLatestDialog();
        assertEquals("湖北省宜昌市伍家岗区", wheel(d, R.id.np_province) + wheel(d, R.id.np_city) + wheel(d, R.id.np_area));
        turn(d, R.id.np_province, 0);
        d.findViewById(R.id.tv_picker_confirm).performClick();
        assertEquals("北京市东城区", text(e, R.id.tv_address));
    }

    @Test
    public void aGalleryImageWithoutAPathIsRefused() throws Exception {
        newUser("13900139006", ApiConfig.userTypePerson);
        PerfectIdentityInfoActivity a = launch(PerfectIdentityInfoActivity.class, new Intent());
        // a gallery image that the media store gives no file path for
        click(a, frameLabelled(a, "人像面"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent gallery = nextStarted(a);
        Uri picked = Uri.parse("content://media/external/images/media/9");
        shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("数据读取异常，请检查您的内存卡！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));
    }

    @Test
    public void merchantCameraOrCropClosedWithoutAPictureSendsNothing() throws Exception {
        newUser("13900139007", ApiConfig.userTypeMerchant);
        PerfectEnterpriseInfoActivity e = merchantScreen();
        // the crop closed without writing: nothing to show or send
        Intent crop = shoot(e, camera(e, R.id.fra_license));
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(e).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // the camera closed without a photo: no crop
        shadowOf(e).receiveResult(camera(e, R.id.fra_license), Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(e));
    }

    @Test
    public void wrongIdNumberAndMissingPhotoStopBeforeTheServer() throws Exception {
        Account acc = newUser("13900139005", ApiConfig.userTypePerson);
        PerfectIdentityInfoActivity a = launch(PerfectIdentityInfoActivity.class, new Intent());
        type(a, R.id.ed_name, "李明");
        // the ID number's check character is wrong (…002X is right)
        type(a, R.id.ed_ID, "110105194912310021");
        a.findViewById(R.id.ed_ID).requestFocus();
        a.findViewById(R.id.ed_name).requestFocus();
        assertEquals("身份证号码错误，请重新输入", text(a, R.id.tv_hit));
        click(a, R.id.tv_submit);
        assertEquals("身份证号码错误，请重新输入", toastText());

        // right number, only the portrait side uploaded
        type(a, R.id.ed_ID, ID_NO);
        photo(a, frameLabelled(a, "人像面"));
        click(a, R.id.tv_submit);
        assertEquals("上传国徽面", toastText());
        shadowOf(getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertFalse(acc.identityState);
    }
}
