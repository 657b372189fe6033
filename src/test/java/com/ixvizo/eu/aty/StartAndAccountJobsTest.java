/*
 * Tests of the start and account jobs, driven through AppDriver: the routing that WelcomeActivity
 * picks from stored state, the terms, the role choice, logging in with an e-mailed code, the
 * update prompt, logging out, changing the e-mail, deleting the account and the about screen.
 * Results are checked in SPUtils keys, DataBaseUtil tables, PublicManager, SharedPreferencesUtils
 * and CloudServer's users, projects, shares and outbox. Several SPUtils reads pass a default of
 * "x" or -1, so an empty string or 0 proves that the app wrote that value and did not just leave
 * the key absent. Each test gets a fresh driver in setUp.
 */
package com.ixvizo.eu.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.name.CreateShareNameActivity;
import com.ixvizo.eu.aty.user.UserAreaActivity;
import com.ixvizo.eu.util.SharedPreferencesUtils;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CameraStandIn;
import com.ixvizo.stubs.CloudServer;
import com.renvinix.znlib.view_activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the start and the account (A1-A8, K1), run from the screens the user reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {

    /**
     * The installer account every test here logs in with; CloudServer.user looks it up by this
     * exact string.
     */
    private static final String INSTALLER = "ines.installer@example.com";

    private AppDriver app;

    @Before
    public void setUp() {
        // Each test starts from a new driver, so the first launch in a1 and a2 meets a start with
        // no terms agreed.
        app = AppDriver.start();
    }

    @Test
    public void a1_startRoutesByStoredStateAndToken() {
        // first start: the basic data comes down, then the terms
        app.launch(WelcomeActivity.class);
        // Before the terms screen the first start has stored the basic data: a trigger for the
        // scene panel, a scene module naming "Living room", and basic-data version 3.
        app.next(AuthorizeActivity.class);
        assertNotNull(DataBaseUtil.getSkuTrigger(new PanelEuScene4Keys()));
        assertTrue(((String) SPUtils.get("scene_module", "")).contains("Living room"));
        assertEquals(3, (int) (Integer) SPUtils.get("version_basic_client", 0));

        // terms agreed, nobody logged in: the role choice
        SPUtils.put("user_agree_authorize", true);
        // Relaunching after each state change shows that WelcomeActivity routes by what is stored.
        app.launch(WelcomeActivity.class);
        app.next(SelectCharacterActivity.class);

        // logged in, no project opened yet: the project list; with one opened: the project
        ChoseProjectActivity projects = app.logIn(INSTALLER);
        app.launch(WelcomeActivity.class);
        app.next(ChoseProjectActivity.class);
        // Once a project has been opened, the next start goes straight to ProjectActivity instead
        // of the list.
        app.openNewProject(projects, "Harbour office");
        app.launch(WelcomeActivity.class);
        app.next(ProjectActivity.class);
    }

    @Test
    public void a2_acceptTheTerms() {
        app.launch(WelcomeActivity.class);
        AuthorizeActivity terms = app.next(AuthorizeActivity.class);
        // The agree button stays disabled until the read checkbox is ticked.
        assertFalse(terms.findViewById(R.id.authorize_agree_btn).isEnabled());
        app.click(terms.findViewById(R.id.authorize_read_checkbox));
        app.click(terms.findViewById(R.id.authorize_agree_btn));
        app.next(SelectCharacterActivity.class);

        // remembered: the next start skips the terms
        app.launch(WelcomeActivity.class);
        app.next(SelectCharacterActivity.class);
    }

    @Test
    public void a3_chooseARole() {
        SelectCharacterActivity roles = app.launch(SelectCharacterActivity.class);
        app.click(roles.findViewById(R.id.select_character_installer_or_manager_layout));
        app.next(LoginActivity.class);

        // The camera permission is granted first, so the user role opens the QR scanner without a
        // permission prompt.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        app.click(roles.findViewById(R.id.select_character_user_layout));
        app.next(CaptureActivity.class);
    }

    @Test
    public void a4_logInWithAnEmailCode() {
        SelectCharacterActivity roles = app.launch(SelectCharacterActivity.class);
        app.click(roles.findViewById(R.id.select_character_installer_or_manager_layout));
        LoginActivity login = app.next(LoginActivity.class);
        EditText email = login.findViewById(R.id.login_email_edt);
        EditText code = login.findViewById(R.id.login_vcode_edt);

        // a badly formed address is refused here, nothing is mailed
        app.type(email, "ines.installer@example");
        // The format check runs on the phone: a toast shows and the outbox stays empty.
        app.click(login.findViewById(R.id.login_send_ver_btn));
        assertEquals("Wrong format", ShadowToast.getTextOfLatestToast());
        assertTrue(CloudServer.outbox().isEmpty());

        app.type(email, INSTALLER);
        app.click(login.findViewById(R.id.login_send_ver_btn));
        // The code mail arrives asynchronously; lastCode reads the code that CloudServer mailed.
        app.waitUntil("the code mail", () -> CloudServer.lastCode(INSTALLER) != null);
        String sent = CloudServer.lastCode(INSTALLER);
        assertTrue(CloudServer.outbox().get(0).startsWith("MAIL to=" + INSTALLER));

        // a wrong code is refused by the server
        app.type(code, sent.equals("000000") ? "111111" : "000000");
        app.click(login.findViewById(R.id.login_login_btn));
        app.answerDialog("The code is wrong (302)", "OK");

        app.type(code, sent);
        app.click(login.findViewById(R.id.login_login_btn));
        app.next(ChoseProjectActivity.class);
        CloudServer.User user = CloudServer.user(INSTALLER);
        // A successful login stores the cloud user id under "oppid", the token, user type 0, and
        // the current user's address.
        assertEquals(user.id, SPUtils.get("oppid", ""));
        assertEquals(user.token, SPUtils.get("token", ""));
        assertEquals(0, (int) (Integer) SPUtils.get("user_type", -1));
        assertEquals(INSTALLER, new PublicManager().GET_CUR_USER().getEmail());
    }

    @Test
    public void a5_optionalUpdatePrompt() {
        // The catalogue's latest version is raised above the app's own, so opening the project
        // shows the optional prompt.
        CloudServer.catalogue().getAsJsonObject("appVersion").addProperty("latest", "1.10");
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        Dialog prompt = app.dialog("A new version of the app is available");
        assertTrue(AppDriver.texts(prompt).contains("Version 1.10 is available"));
        // Ticking the checkbox before closing stores the "do not show again" flag together with
        // the version it was given for.
        app.click(prompt.findViewById(R.id.ck_hint));
        app.click(prompt.findViewById(R.id.dialog_center_btn));
        assertFalse(prompt.isShowing());
        assertEquals(true, SharedPreferencesUtils.getParam(project, "isshowupdate", false));
        assertEquals("1.10", SharedPreferencesUtils.getParam(project, "isshowupdate_version", ""));

        // "do not show again" holds for that version
        app.launch(ProjectActivity.class);
        // Relaunching the project screen shows no dialog, because the flag is stored for version
        // 1.10.
        app.assertNoDialogFor(1500);
    }

    @Test
    public void a6_logOutFromTheSettingsAfterUploadingNewerData() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        app.addArea(project, "Lobby");
        // Adding an area sets the need-update flag, so logging out has to upload first.
        assertTrue(new PublicManager().GET_IS_DATA_NEED_UPDATE());

        app.click(project.findViewById(R.id.project_tab_set_layout));
        app.click(project.findViewById(R.id.set_logout_btn));
        app.answerDialog("Exit?", "Yes");
        app.next(SelectCharacterActivity.class);
        // uploaded first, then everything local is gone
        assertTrue(CloudServer.project(opcode).rooms.contains("Lobby"));
        // The token, the opcode and the local rooms and projects are all cleared after the upload.
        assertEquals("", SPUtils.get("token", "x"));
        assertEquals("", SPUtils.get("opcode", "x"));
        assertTrue(DataBaseUtil.getRoomList().isEmpty());
        assertTrue(DataBaseUtil.getProjectList().isEmpty());
    }

    @Test
    public void a6_logOutFromTheEndUsersAreaScreen() {
        // an installer shares an area of a project
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        app.addArea(project, "Lobby");
        // Adding a share first asks to upload the project; the share is then named and given the
        // Lobby area.
        app.click(project.findViewById(R.id.project_tab_share_tv));
        app.click(project.findViewById(R.id.share_add_share_btn));
        app.answerDialog("Upload it now?", "Yes");
        CreateShareNameActivity share = app.next(CreateShareNameActivity.class);
        app.type((EditText) share.findViewById(R.id.create_or_modify_name_edt), "Guests");
        app.click(share.findViewById(R.id.create_or_modify_complete_edt));
        app.answerDialog("Lobby", "Share");
        app.waitUntil("the share listed", () -> AppDriver.shows(project, "Guests"));
        app.click(project.findViewById(R.id.project_tab_set_layout));
        app.click(project.findViewById(R.id.set_logout_btn));
        app.answerDialog("Exit?", "Yes");
        app.next(SelectCharacterActivity.class);

        // the end user scans it, then logs out from the area screen
        CameraStandIn.showQrCode(CloudServer.shares().get(0).code);
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        SelectCharacterActivity roles = app.launch(SelectCharacterActivity.class);
        app.click(roles.findViewById(R.id.select_character_user_layout));
        // returnResult hands the scanner's result back to the role screen, which then opens the
        // end user's areas.
        app.returnResult(roles, app.next(CaptureActivity.class));
        UserAreaActivity areas = app.next(UserAreaActivity.class);
        assertEquals("Lobby", DataBaseUtil.getRoomList().get(0).getAreaName());
        app.tap(areas, "Log out");
        app.answerDialog("Exit?", "Yes");
        app.next(SelectCharacterActivity.class);
        // Logging out clears the rooms and the current share and leaves user type 0.
        assertTrue(DataBaseUtil.getRoomList().isEmpty());
        assertEquals("", SPUtils.get("now_share", "x"));
        assertEquals(0, (int) (Integer) SPUtils.get("user_type", -1));
    }

    @Test
    public void a7_changeTheInstallerEmail() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        app.click(project.findViewById(R.id.project_tab_set_layout));
        app.click(project.findViewById(R.id.set_change_email_btn));
        ChangeEmailActivity change = app.next(ChangeEmailActivity.class);
        app.type((EditText) change.findViewById(R.id.change_email_new_edt), "otto.other@example.com");
        app.type((EditText) change.findViewById(R.id.change_email_again_edt), "otto.other@example.com");
        app.click(change.findViewById(R.id.change_email_done_btn));
        // The confirmation dialog is matched by the new address; confirming returns to the project
        // list.
        app.answerDialog("otto.other@example.com", "Yes");
        app.next(ChoseProjectActivity.class);

        // The project's owner becomes the new address's user, and the current opcode and local
        // project list are cleared.
        assertEquals(CloudServer.user("otto.other@example.com").id, CloudServer.project(opcode).ownerId);
        assertEquals("", SPUtils.get("opcode", "x"));
        assertTrue(new PublicManager().GET_PROJECT_LIST().isEmpty());
    }

    @Test
    public void a8_deleteTheAccount() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        app.click(project.findViewById(R.id.project_tab_set_layout));
        app.click(project.findViewById(R.id.set_change_email_btn));
        ChangeEmailActivity change = app.next(ChangeEmailActivity.class);
        // Deleting the account removes the user and the projects from the cloud and clears the
        // local token.
        app.click(change.findViewById(R.id.change_email_delete_account_btn));
        app.answerDialog("delete your account", "Yes");
        app.next(SelectCharacterActivity.class);

        assertNull(CloudServer.user(INSTALLER));
        assertTrue(CloudServer.projects().isEmpty());
        assertEquals("", SPUtils.get("token", "x"));
    }

    @Test
    public void k1_aboutShowsTheVersionAndTheTermsReadOnly() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        app.click(project.findViewById(R.id.project_tab_set_layout));
        app.click(project.findViewById(R.id.set_about_btn));
        AboutActivity about = app.next(AboutActivity.class);
        // The about screen shows the version text "Version 1.0".
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version_txt)).getText().toString());
        app.click(about.findViewById(R.id.about_terms_btn));
        AuthorizeActivity terms = app.next(AuthorizeActivity.class);
        // Opened from the about screen, the terms are shown while the agree button is hidden, so
        // they are read-only.
        assertTrue(terms.findViewById(R.id.authorize_content_tv).isShown());
        assertFalse(terms.findViewById(R.id.authorize_agree_btn).isShown());
    }
}
