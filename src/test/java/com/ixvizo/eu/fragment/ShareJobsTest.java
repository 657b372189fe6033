/*
 * Tests the installer's share tab: creating a share from a chosen set of areas and devices,
 * listing shares and decoding one's QR code, deleting (also while the list reloads under the
 * question), mailing all codes, the empty-list and 127 cases, and name uniqueness. setUp logs in
 * and opens a fresh project, and the helpers then add areas and devices, look up share codes on
 * CloudServer and find rows in the share list. Results are checked on both sides: CloudServer's
 * shares, devices and outbox, and the phone's DataBaseUtil share list and screens. deleteElsewhere
 * changes the server behind the app's back to reach the out-of-date cases.
 */
package com.ixvizo.eu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.name.CreateShareNameActivity;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.ShareManager;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The installer's share jobs (I1-I4), run from the project's share tab, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Used both to log in and as the address the codes are mailed to.
     */
    private static final String INSTALLER = "ines.installer@example.com";
    private static final String LOBBY_LIGHT = "A4C138000101";
    private static final String LOBBY_PANEL = "A4C138000102";
    private static final String TERRACE_LIGHT = "A4C138000201";

    /**
     * setUp makes both fresh before each test, so no test sees another's project.
     */
    private AppDriver app;
    private ProjectActivity project;

    @Before
    public void setUp() {
        // A new project per test means each one starts with no shares on the phone.
        app = AppDriver.start();
        project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
    }

    /** Two areas: a light and a 4-key panel in the lobby, a light on the terrace. */
    private void addAreasWithDevices() {
        // The areas are made before the devices, since each device is placed by its area's name.
        app.addArea(project, "Lobby");
        app.addArea(project, "Terrace");
        // Lobby gets two devices and Terrace one, which gives the five rows of the choice dialog:
        // Lobby, light, panel, Terrace, light.
        app.addProvisionedDevice("Lobby", 0x0011, 0x0503, LOBBY_LIGHT);
        app.addProvisionedDevice("Lobby", 0x0200, 0x0307, LOBBY_PANEL);
        app.addProvisionedDevice("Terrace", 0x0011, 0x0503, TERRACE_LIGHT);
    }

    /**
     * An unknown name throws rather than returning null, so a missing share fails the test at the
     * lookup and not later.
     */
    private static String code(String shareName) {
        for (CloudServer.Share share : CloudServer.shares()) {
            if (share.name.equals(shareName)) {
                return share.code;
            }
        }
        throw new AssertionError("no share " + shareName);
    }

    /** Deletes the share on the server, as another phone of the installer would. */
    private static void deleteElsewhere(String shareName) {
        // Only the code is set on the Share before DELETE; both callbacks do nothing, so callers
        // see the result by polling CloudServer.
        Share elsewhere = new Share();
        elsewhere.setSharecode(code(shareName));
        elsewhere.DELETE(new IHttpCallBack() {
            @Override
            public void onSuccess(JSONObject obj, String msg) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /** The share tab's own view (the area tab uses the same list ids). */
    private static View shareTab(ProjectActivity screen) {
        // Two parents up from the add button is the tab's root; looking up from there keeps the
        // area tab's list with the same ids from being found.
        return (View) screen.findViewById(R.id.share_add_share_btn).getParent().getParent();
    }

    /** The row of the share list that shows the share's name. */
    private static View row(ProjectActivity screen, String shareName) {
        RecyclerView list = shareTab(screen).findViewById(R.id.recyclerview);
        // Only the children laid out now are searched, so a row scrolled out of view would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_share_name_txt);
            // contentEquals compares text, since getText returns a CharSequence that need not be a
            // String.
            if (shareName.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + shareName);
    }

    @Test
    public void i1_createAShareOfAreasAndDevices() {
        addAreasWithDevices();
        // The opcode is saved when the project opens, so it is read here to match the share
        // against its project on the server.
        String opcode = (String) SPUtils.get("opcode", "");
        app.click(project.findViewById(R.id.project_tab_share_tv));
        app.click(project.findViewById(R.id.share_add_share_btn));
        // The upload question comes before naming, so the devices reach the server before the
        // share names them.
        app.answerDialog("Upload it now?", "Yes");
        CreateShareNameActivity create = app.next(CreateShareNameActivity.class);
        app.type((EditText) create.findViewById(R.id.create_or_modify_name_edt), "Guests");
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));

        // rows: Lobby, its light, its panel, Terrace, its light; all chosen at first
        AlertDialog choose = (AlertDialog) app.dialog("Areas and devices to share");
        // Five rows: 0 Lobby, 1 and 2 its light and panel, 3 Terrace, 4 its light.
        assertEquals(5, choose.getListView().getCount());
        assertEquals("Terrace", choose.getListView().getItemAtPosition(3));
        // Clicking row 3 unchecks Terrace, and row 4, its light, must follow; that is why
        // isItemChecked(4) is false.
        shadowOf(choose.getListView()).performItemClick(3); // drops the terrace with its light
        assertFalse(choose.getListView().isItemChecked(4));
        app.click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
        app.waitUntil("the share listed", () -> AppDriver.shows(project, "Guests"));

        CloudServer.Share share = CloudServer.shares().get(0);
        assertEquals("Guests", share.name);
        assertEquals(opcode, share.opcode);
        assertTrue(share.roominfo.contains("Lobby"));
        assertFalse(share.roominfo.contains("Terrace"));
        assertTrue(share.macs.containsAll(Arrays.asList(LOBBY_LIGHT, LOBBY_PANEL)));
        assertFalse(share.macs.contains(TERRACE_LIGHT));
        // uploaded first, so the server holds the devices the share names
        assertEquals(3, CloudServer.project(opcode).devices.stream()
                .filter(d -> d.mac.startsWith("A4C138")).count());
        // The phone keeps the same code the server gave, so local and cloud agree.
        assertEquals(share.code, DataBaseUtil.getShareList().get(0).getSharecode());
    }

    @Test
    public void i2_listTheSharesAndShowOnesQrCode() throws Exception {
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");
        app.addShare(project, "Cleaners");

        // the next start lists them as the server has them
        ProjectActivity again = app.launch(ProjectActivity.class);
        app.click(again.findViewById(R.id.project_tab_share_tv));
        app.waitUntil("both shares listed", () -> AppDriver.shows(again, "Guests") && AppDriver.shows(again, "Cleaners"));
        // The mail button is enabled because the list is not empty; the empty-list test checks the
        // opposite.
        assertTrue(again.findViewById(R.id.share_add_send_email_btn).isEnabled());

        String code = code("Cleaners");
        app.click(row(again, "Cleaners").findViewById(R.id.item_share_qrcode_btn));
        // The dialog is found by its text, which is the share's code.
        Dialog dialog = app.dialog(code);
        // The bitmap's pixels are fed to ZXing's QRCodeReader, so the check is on what a scanner
        // would read, not on the string used to draw it.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_qrcode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(code, read);
        app.click(dialog.findViewById(R.id.share_close_btn));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void i3_deleteAShare() {
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");
        app.addShare(project, "Cleaners");
        // The code is read before deleting, since code() throws once the share is gone.
        String guests = code("Guests");

        app.click(row(project, "Guests").findViewById(R.id.item_share_delete_btn));
        app.answerDialog("Are you sure you want to delete the share Guests?", "Yes");
        app.waitUntil("Guests gone from the list", () -> !AppDriver.shows(project, "Guests"));

        // CloudServer.share returns null for a code it no longer holds.
        assertEquals(null, CloudServer.share(guests));
        assertEquals(1, CloudServer.shares().size());
        assertTrue(AppDriver.shows(project, "Cleaners"));
        assertEquals(1, DataBaseUtil.getShareList().size());
        assertEquals("Cleaners", DataBaseUtil.getShareList().get(0).getSharename());
    }

    @Test
    public void i3_deleteTheChosenShareThoughTheListReloadsUnderTheQuestion() {
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");
        app.addShare(project, "Cleaners");
        app.addShare(project, "Staff");

        // Before the reload the rows are Guests 0, Cleaners 1, Staff 2; after it Cleaners is 0 and
        // Staff 1, so a delete by the old position would hit Staff, and the checks below require
        // Cleaners.
        app.click(row(project, "Cleaners").findViewById(R.id.item_share_delete_btn));
        app.dialog("delete the share Cleaners");
        // while asked, Guests is deleted from another phone and the list reloads (as after a share is made)
        deleteElsewhere("Guests");
        app.waitUntil("Guests gone from the server", () -> CloudServer.shares().size() == 2);
        // The broadcast makes the list reload while the delete question is still open.
        project.sendDataChangeBroadcast(5, null);
        app.waitUntil("the list reloaded", () -> !AppDriver.shows(project, "Guests"));
        app.answerDialog("delete the share Cleaners", "Yes");

        app.waitUntil("a share deleted", () -> CloudServer.shares().size() == 1);
        // Staff left alone on the server shows that the share named in the question was the one
        // deleted.
        assertEquals("Staff", CloudServer.shares().get(0).name);
        app.waitUntil("Cleaners gone from the list", () -> !AppDriver.shows(project, "Cleaners"));
        assertTrue(AppDriver.shows(project, "Staff"));
    }

    @Test
    public void i4_emailAllShareCodesToMyself() {
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");
        app.addShare(project, "Cleaners");

        app.click(project.findViewById(R.id.share_add_send_email_btn));
        // The question names the logged-in installer's address as the recipient.
        app.answerDialog("Send all share QR codes to " + INSTALLER + "?", "OK");
        app.dialog("The code was sent");

        List<String> mails = CloudServer.outbox();
        // The last mail in the outbox is taken, so earlier mails do not matter.
        String mail = mails.get(mails.size() - 1);
        assertTrue(mail, mail.startsWith("MAIL to=" + INSTALLER));
        for (CloudServer.Share share : CloudServer.shares()) {
            // Every share on the server must appear in the mail as name=code.
            assertTrue(mail, mail.contains(share.name + "=" + share.code));
        }
    }

    @Test
    public void noShares127IsAnEmptyListNotAFailure() {
        app.click(project.findViewById(R.id.project_tab_share_tv));
        // The empty text belongs to the share tab, so it is looked up under shareTab, not the area
        // tab, which uses the same ids.
        TextView empty = shareTab(project).findViewById(R.id.recyclerview_no_data_txt);
        app.waitUntil("the empty state", empty::isShown);
        assertEquals("No shares", empty.getText().toString());
        // With no shares the mail button is disabled, and no error dialog may appear for 300 ms,
        // since 127 here only means an empty list.
        assertFalse(project.findViewById(R.id.share_add_send_email_btn).isEnabled());
        app.assertNoDialogFor(300);

        // a share deleted meanwhile from another phone: the server answers 127, the row stays
        app.click(project.findViewById(R.id.project_tab_area_tv));
        // An area is needed before a share can be made.
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");
        deleteElsewhere("Guests");
        // Waits for the server to drop the share before the phone tries to delete it.
        app.waitUntil("the share gone from the server", () -> CloudServer.shares().isEmpty());
        app.click(row(project, "Guests").findViewById(R.id.item_share_delete_btn));
        app.answerDialog("delete the share Guests", "Yes");
        // The server's 127 on delete is shown as a failure and the row stays, which differs from
        // 127 on listing.
        app.dialog("Request failed (127)");
        assertTrue(AppDriver.shows(project, "Guests"));
    }

    @Test
    public void shareNamesAreUniqueInTheProject() {
        app.addArea(project, "Lobby");
        app.addShare(project, "Guests");

        // known to the phone: refused before asking the server, whatever the case
        app.click(project.findViewById(R.id.share_add_share_btn));
        CreateShareNameActivity create = app.next(CreateShareNameActivity.class);
        // The lowercase "guests" tests the phone's check, which ignores case against its known
        // list.
        app.type((EditText) create.findViewById(R.id.create_or_modify_name_edt), "guests");
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));
        assertEquals("A share with this name already exists", ShadowToast.getTextOfLatestToast());
        // The refusal comes before the choice dialog, so nothing is sent to the server.
        assertEquals(null, AppDriver.dialogShowing("Areas and devices to share"));

        // made on another phone since this one listed the shares: the server refuses it (128)
        ShareManager.getInstance().setShareList(new ArrayList<Share>());
        app.type((EditText) create.findViewById(R.id.create_or_modify_name_edt), "Guests");
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));
        // The choice dialog's positive button sends the share, and the server's 128 comes back as
        // a dialog.
        app.click(((AlertDialog) app.dialog("Areas and devices to share")).getButton(DialogInterface.BUTTON_POSITIVE));
        app.dialog("A share with this name already exists (128)");
        // The refused share adds nothing, and the create screen stays open so the name can be
        // changed.
        assertEquals(1, CloudServer.shares().size());
        assertFalse(create.isFinishing());
    }
}
