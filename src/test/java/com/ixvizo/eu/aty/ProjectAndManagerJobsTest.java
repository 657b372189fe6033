/*
 * Tests of the project and manager jobs, driven through AppDriver by clicks, typing and dialog
 * answers, each checked in three places: CloudServer's stored records, the app's local stores
 * (SPUtils keys, DataBaseUtil tables, PublicManager flags) and the visible screens, toasts and
 * dialogs. Most tests log in, open a new project, and then read SPUtils "opcode" straight away,
 * because that value is the key for finding the same project in CloudServer later. The private
 * helpers chain the usual steps: open the settings tab, press a settings button, then wait for the
 * next screen or a toast. Tests that change the cloud behind the app's back do it inside
 * synchronized (CloudServer.class).
 */
package com.ixvizo.eu.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.name.CreateProjectActivity;
import com.ixvizo.eu.aty.name.ModifyMangerNameActivity;
import com.ixvizo.eu.aty.name.ModifyProjectNameActivity;
import com.ixvizo.eu.aty.scene.ScenesActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.manger.VersionManager;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs on projects and managers (B1-B11), run from the screens the user reaches, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProjectAndManagerJobsTest {

    /**
     * The installer account that every test logs in with first; CloudServer.user and the detail
     * and mail checks look it up by this exact string.
     */
    private static final String INSTALLER = "ines.installer@example.com";
    /**
     * The address entered for the new manager; once the manager exists it has a CloudServer user
     * of level 1 and can log in to see the managed project.
     */
    private static final String MANAGER = "mara.manager@example.com";
    /** A light (LightBleDownTown) as provisioning stores it. */
    private static final short LIGHT_CLASS = 0x0016;
    /**
     * Passed with LIGHT_CLASS to every seedDevice call in this class, so the seeded device is
     * always the same light type.
     */
    private static final short LIGHT_SKU = 0x0501;

    /**
     * Rebuilt before each test; the helpers use this same instance, so they act on the test's
     * current screens.
     */
    private AppDriver app;

    @Before
    public void setUp() {
        // Each test gets its own driver; lookups such as CloudServer.projects().get(0) being the
        // test's own project rely on the cloud holding none of an earlier test's projects at this
        // point.
        app = AppDriver.start();
    }

    @Test
    public void b1_listMyProjectsAndOpenOne() {
        // logIn returns the project list and openNewProject creates and opens a project from it;
        // right after, SPUtils holds that project's opcode and its mesh password under "newpwd",
        // saved here to compare after the round trip.
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        String meshPassword = (String) SPUtils.get("newpwd", "");
        app.addArea(project, "Lobby");
        // The upload has to come before logOut, because logging out empties the local database (a6
        // in StartAndAccountJobsTest), so "Lobby" can only come back further down by a download.
        upload(project);
        logOut(project);

        ChoseProjectActivity list = app.logIn(INSTALLER);
        // The list fills from the cloud asynchronously, so the test waits for the row instead of
        // tapping at once.
        app.waitUntil("the cloud's project listed", () -> AppDriver.shows(list, "Harbour office"));
        app.tap(list, "Harbour office");
        app.next(ProjectActivity.class);
        // Opening the listed project restores the same opcode it had when it was created.
        assertEquals(opcode, SPUtils.get("opcode", ""));
        // the password of the project's mesh, as when the project was opened on its creation
        assertEquals(meshPassword, SPUtils.get("newpwd", ""));
        assertEquals("Lobby", DataBaseUtil.getRoomList().get(0).getAreaName());
        // The download sets this key to "success" once it completes.
        assertEquals("success", SPUtils.get("opcode_download_success", ""));
    }

    @Test
    public void b2_createAProject() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        app.click(list.findViewById(R.id.chose_project_create_btn));
        CreateProjectActivity create = app.next(CreateProjectActivity.class);
        EditText name = create.findViewById(R.id.create_or_modify_name_edt);
        // The typed name has 34 characters and the field keeps the first 25, which gives "Harbour
        // office and wareho" in the next assertion.
        app.type(name, "Harbour office and warehouse north");
        assertEquals("Harbour office and wareho", name.getText().toString());
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));
        // The wait is on the list, the screen under the create screen, which shows the new row
        // once creation succeeds.
        app.waitUntil("the new project listed", () -> AppDriver.shows(list, "Harbour office and wareho"));

        // Index 0 is the only project this test has created so far.
        CloudServer.Project created = CloudServer.projects().get(0);
        assertEquals("Harbour office and wareho", created.name);
        // The local project row and the list's "Code: " text both carry the opcode the cloud
        // assigned.
        assertEquals(created.opcode, DataBaseUtil.getProjectList().get(0).getOpCode());
        assertTrue(AppDriver.shows(list, "Code: " + created.opcode));

        // the same name in other letters is refused here
        app.click(list.findViewById(R.id.chose_project_create_btn));
        create = app.next(CreateProjectActivity.class);
        // The same name in capitals is refused, so the duplicate check ignores letter case; the
        // cloud count staying at 1 shows that no second project was made.
        app.type((EditText) create.findViewById(R.id.create_or_modify_name_edt), "HARBOUR OFFICE AND WAREHO");
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));
        assertEquals("This project name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CloudServer.projects().size());
    }

    @Test
    public void b3_renameAProject() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        // Depot exists first so that a second name is there to clash with during the rename.
        createProject(list, "Depot");
        ProjectActivity project = app.openNewProject(list, "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");

        ProjectSwitchActivity projects = switchProject(project);
        app.click(rowButton(projects, "Harbour office", R.id.item_project_rename_btn));
        ModifyProjectNameActivity rename = app.next(ModifyProjectNameActivity.class);
        // A lowercase "depot" is refused against "Depot", so renaming uses the same
        // case-insensitive duplicate check as creating.
        app.type((EditText) rename.findViewById(R.id.create_or_modify_name_edt), "depot");
        app.click(rename.findViewById(R.id.create_or_modify_complete_edt));
        assertEquals("This project name already exists", ShadowToast.getTextOfLatestToast());
        app.type((EditText) rename.findViewById(R.id.create_or_modify_name_edt), "Harbour office west");
        app.click(rename.findViewById(R.id.create_or_modify_complete_edt));
        app.waitUntil("the new name listed", () -> AppDriver.shows(projects, "Harbour office west"));

        // The cloud record found under the saved opcode has the new name, so the rename changed
        // this project's record and did not create another.
        assertEquals("Harbour office west", CloudServer.project(opcode).name);
        // the current project: the settings header and the title follow
        assertEquals("Harbour office west",
                ((TextView) project.findViewById(R.id.set_project_name_tv)).getText().toString());
        assertTrue(AppDriver.shows(project, "Harbour office west"));
    }

    @Test
    public void b4_deleteAProject() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        createProject(list, "Depot");
        createProject(list, "Harbour office");
        // Index 0 is Depot because it was created before Harbour office.
        String depot = CloudServer.projects().get(0).opcode;

        // rowButton picks the delete button in Depot's row, so Harbour office's row is left alone.
        app.click(rowButton(list, "Depot", R.id.item_project_delete_btn));
        app.answerDialog("Are you sure you want to delete Depot?", "Yes");
        app.waitUntil("the project gone from the list", () -> !AppDriver.shows(list, "Depot"));
        assertEquals("Project deleted", ShadowToast.getTextOfLatestToast());
        // CloudServer.project returns null for an opcode that is no longer stored.
        assertEquals(null, CloudServer.project(depot));
        assertEquals(1, CloudServer.projects().size());
        assertTrue(AppDriver.shows(list, "Harbour office"));
    }

    @Test
    public void b5_switchToAnotherProjectAfterUploadingNewerData() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        createProject(list, "Depot");
        String depot = CloudServer.projects().get(0).opcode;
        ProjectActivity project = app.openNewProject(list, "Harbour office");
        String harbour = (String) SPUtils.get("opcode", "");
        // Adding an area makes the local data newer than the cloud's, which the switch below has
        // to upload.
        app.addArea(project, "Lobby");

        ProjectSwitchActivity projects = switchProject(project);
        // Only the switch button was pressed, yet the cloud already holds Lobby: opening the
        // switch screen uploaded the newer data first.
        assertTrue(CloudServer.project(harbour).rooms.contains("Lobby"));
        app.tap(projects, "Depot");
        ProjectActivity other = app.next(ProjectActivity.class);
        // Tapping Depot makes it the current project: its opcode and name are stored, its empty
        // room list replaces the Harbour office rooms, and its name appears on screen.
        assertEquals(depot, SPUtils.get("opcode", ""));
        assertEquals("Depot", new PublicManager().GET_CURRENT_PROJECT_NAME());
        assertTrue(DataBaseUtil.getRoomList().isEmpty());
        assertTrue(AppDriver.shows(other, "Depot"));
    }

    @Test
    public void b6_projectDetailsAndMailingThemToMyself() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        settings(project);
        // The more and send buttons are looked up on the project screen, on its settings tab.
        app.click(project.findViewById(R.id.btn_more));
        UserInfoDetailActivity details = app.next(UserInfoDetailActivity.class);
        app.waitUntil("the details", () -> AppDriver.shows(details, INSTALLER));
        // The detail screen shows the cloud user id, the role, the opcode, the name, the installer
        // address and a device count of "0", since no device was seeded in this test.
        assertEquals(CloudServer.user(INSTALLER).id, text(details, R.id.tv_usercloudiD));
        assertEquals("Installer", text(details, R.id.tv_userlevel));
        assertEquals(opcode, text(details, R.id.tv_projectcode));
        assertEquals("Harbour office", text(details, R.id.tv_projectname));
        assertEquals(INSTALLER, text(details, R.id.tv_projectinstaller));
        assertEquals("0", text(details, R.id.tv_devicecount));

        app.click(project.findViewById(R.id.btn_send));
        // The confirmation dialog is matched by a text fragment that contains the installer's
        // address.
        app.answerDialog("send the project information to " + INSTALLER, "OK");
        app.dialog("The code was sent");
        // The newest outbox entry is the project mail; entries are strings that start with "MAIL
        // to=<address> subject=".
        String mail = CloudServer.outbox().get(CloudServer.outbox().size() - 1);
        assertTrue(mail, mail.startsWith("MAIL to=" + INSTALLER + " subject=Project Harbour office"));
        assertTrue(mail, mail.contains("project code: " + opcode));
    }

    @Test
    public void b7_uploadTheProjectsData() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        app.addArea(project, "Lobby");
        // The light is seeded into the first room, which is Lobby, the only area added.
        BaseControlDevice light = app.seedDevice(LIGHT_CLASS, LIGHT_SKU, (short) 5, "A4C1380000A5",
                DataBaseUtil.getRoomList().get(0));
        app.seedScene(light);
        upload(project);

        CloudServer.Project stored = CloudServer.project(opcode);
        assertTrue(stored.rooms.contains("Lobby"));
        boolean found = false;
        // The loop looks for the seeded light by MAC among the stored devices and also requires
        // its jsondata to name its area.
        for (CloudServer.Device device : stored.devices) {
            found |= device.mac.equals(light.getMac()) && device.jsondata.contains("Lobby");
        }
        assertTrue(found);
        // the light and the area's three virtual panels
        assertEquals(4, stored.devices.size());
        // the scene: its rule and the rule-device row
        assertTrue(stored.ifttts, stored.ifttts.contains("ruleInstID"));
        assertTrue(stored.deviceIfttts, stored.deviceIfttts.contains("deviceShortId"));
        // After the upload the local copy of the server's data version equals the cloud's version,
        // so the need-update flag is cleared.
        assertEquals(stored.version, VersionManager.getInstance().getServerDeviceDbVersion());
        assertFalse(new PublicManager().GET_IS_DATA_NEED_UPDATE());

        // nothing newer: said so, nothing sent
        app.click(project.findViewById(R.id.set_upload_data_btn));
        app.dialog("You already have the latest data");
    }

    @Test
    public void b8_downloadTheProjectsData() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        app.addArea(project, "Lobby");
        BaseControlDevice light = app.seedDevice(LIGHT_CLASS, LIGHT_SKU, (short) 5, "A4C1380000A5",
                DataBaseUtil.getRoomList().get(0));
        app.seedScene(light);
        // The upload sets the cloud version; the block below raises it by one to make the cloud
        // copy newer than the phone's.
        upload(project);
        // meanwhile the project's manager renames the area on another phone and uploads
        synchronized (CloudServer.class) {
            CloudServer.Project stored = CloudServer.project(opcode);
            // Done under the CloudServer lock, like every direct cloud edit in this file, so the
            // record changes as one step.
            stored.rooms = stored.rooms.replace("Lobby", "Front desk");
            stored.version++;
        }

        // the next start (terms agreed before) opens the project and finds newer data in the cloud: the red dots
        SPUtils.put("user_agree_authorize", true);
        // With a project already opened, WelcomeActivity goes straight to ProjectActivity (see
        // a1), where the version check runs.
        app.launch(WelcomeActivity.class);
        ProjectActivity again = app.next(ProjectActivity.class);
        // The settings tab's red dot appears asynchronously, once the app has found the higher
        // cloud version.
        app.waitUntil("the red dot", () -> again.findViewById(R.id.project_tab_set_red_img).isShown());
        settings(again);
        assertTrue(again.findViewById(R.id.set_download_data_red_circle_img).isShown());
        app.click(again.findViewById(R.id.set_download_data_btn));
        app.answerDialog("Download the project data from the cloud?", "OK");
        app.waitUntil("the download", () -> "Data downloaded".equals(ShadowToast.getTextOfLatestToast()));

        // Both red dots and the need-update flag are cleared by a completed download.
        assertFalse(again.findViewById(R.id.project_tab_set_red_img).isShown());
        assertFalse(again.findViewById(R.id.set_download_data_red_circle_img).isShown());
        // The renamed area comes from the downloaded data; the area tab is then opened to check
        // that the visible list was rebuilt too.
        assertEquals("Front desk", new PublicManager().GET_ROOMLIST().get(0).getAreaName());
        app.click(again.findViewById(R.id.project_tab_area_tv));
        app.waitUntil("the area list rebuilt", () -> AppDriver.shows(again, "Front desk"));
        assertFalse(AppDriver.shows(again, "Lobby"));
        // The device, the one rule and the one rule-device row from seedScene survive the
        // download.
        assertEquals(light.getMac(), DataBaseUtil.getDeviceByMac(light.getMac()).getMac());
        assertEquals(1, DataBaseUtil.getIftttList().size());
        assertEquals(1, DataBaseUtil.getBaseControlDeviceIftttList().size());
        assertFalse(new PublicManager().GET_IS_DATA_NEED_UPDATE());
    }

    @Test
    public void b9_createAManager() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        settings(project);
        app.click(project.findViewById(R.id.set_manager_btn));
        CreateManagerActivity create = app.next(CreateManagerActivity.class);
        // The confirmation address differs (.org against .com), so a toast refuses it before
        // anything is created.
        fillManager(create, MANAGER, "mara.manager@example.org", "Mara");
        app.click(create.findViewById(R.id.cre_tran_manager_done_btn));
        assertEquals("The two e-mail addresses differ", ShadowToast.getTextOfLatestToast());
        // fillManager types into all three fields again, replacing the mismatched entry.
        fillManager(create, MANAGER, MANAGER, "Mara");
        app.click(create.findViewById(R.id.cre_tran_manager_done_btn));
        // The create screen finishing is the sign that the manager was created.
        app.waitUntil("the manager created", create::isFinishing);

        // The cloud keeps managers as a map from address to name; the new address has a user of
        // level 1.
        assertEquals("Mara", CloudServer.project(opcode).managers.get(MANAGER));
        assertEquals(1, CloudServer.user(MANAGER).level);
        assertTrue(new PublicManager().IS_INSTALLER_HAS_MANAGER());
    }

    @Test
    public void b10_listRenameAndDeleteManagers() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        createManager(project, MANAGER, "Mara");

        // With a manager in place the same settings button opens the manager list instead of the
        // create screen; the settings tab is still showing from createManager.
        app.click(project.findViewById(R.id.set_manager_btn));
        ManagerActivity managers = app.next(ManagerActivity.class);
        assertTrue(AppDriver.shows(managers, "Mara"));
        assertTrue(AppDriver.shows(managers, MANAGER));
        app.click(rowButton(managers, "Mara", R.id.item_manager_rename_btn));
        ModifyMangerNameActivity rename = app.next(ModifyMangerNameActivity.class);
        app.type((EditText) rename.findViewById(R.id.create_or_modify_name_edt), "Mara Berg");
        app.click(rename.findViewById(R.id.create_or_modify_complete_edt));
        // The wait is on the manager list, which shows the new name when the rename screen
        // returns.
        app.waitUntil("the new name listed", () -> AppDriver.shows(managers, "Mara Berg"));
        assertEquals("Mara Berg", CloudServer.project(opcode).managers.get(MANAGER));

        app.click(rowButton(managers, "Mara Berg", R.id.item_manager_delete_btn));
        app.answerDialog("Are you sure you want to delete Mara Berg?", "Yes");
        // Deleting the last manager shows the empty text, empties the cloud map and clears the
        // installer's has-manager flag.
        app.waitUntil("the list empty", () -> AppDriver.shows(managers, "No managers"));
        assertTrue(CloudServer.project(opcode).managers.isEmpty());
        assertFalse(new PublicManager().IS_INSTALLER_HAS_MANAGER());
    }

    @Test
    public void b11_transferTheManagersAuthority() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        createManager(project, MANAGER, "Mara");
        // The installer logs out so the manager can log in on the same app.
        logOut(project);

        ChoseProjectActivity list = app.logIn(MANAGER);
        app.waitUntil("the managed project listed", () -> AppDriver.shows(list, "Harbour office"));
        app.tap(list, "Harbour office");
        ProjectActivity managed = app.next(ProjectActivity.class);
        settings(managed);
        // A manager's settings hide the manager button and keep the transfer button.
        assertFalse(managed.findViewById(R.id.set_manager_btn).isShown());
        app.click(managed.findViewById(R.id.set_transfer_authority_btn));
        TransferAuthorityActivity transfer = app.next(TransferAuthorityActivity.class);
        fillManager(transfer, "nils.next@example.com", "nils.next@example.com", "Nils");
        app.click(transfer.findViewById(R.id.cre_tran_manager_done_btn));
        // Confirming hands the project over and sends the old manager back to the project list.
        app.answerDialog("nils.next@example.com manages this project", "Yes");
        ChoseProjectActivity after = app.next(ChoseProjectActivity.class);

        // The new address becomes the only manager, as a level 1 user, and the old manager's list
        // is left empty.
        assertEquals("Nils", CloudServer.project(opcode).managers.get("nils.next@example.com"));
        assertFalse(CloudServer.project(opcode).managers.containsKey(MANAGER));
        assertEquals(1, CloudServer.user("nils.next@example.com").level);
        app.waitUntil("the project gone from the list", () -> AppDriver.shows(after, "No projects yet: create one"));
    }

    // ------------------------------------------------------------------------------ rules

    @Test
    public void installerCannotEditScenesOnceAManagerExists() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        app.addArea(project, "Lobby");
        // A device in Lobby is seeded before the area is opened.
        app.seedDevice(LIGHT_CLASS, LIGHT_SKU, (short) 5, "A4C1380000A5", DataBaseUtil.getRoomList().get(0));
        AreaActivity area = openArea(project, "Lobby");
        app.click(area.findViewById(R.id.area_scene_btn));
        // Before any manager exists, the scene button opens the scenes screen.
        app.next(ScenesActivity.class);

        createManager(project, MANAGER, "Mara");
        // Once a manager exists the same button only shows a dialog and opens no screen within the
        // wait given to assertNothingStarted.
        area = openArea(project, "Lobby");
        app.click(area.findViewById(R.id.area_scene_btn));
        app.dialog("A manager was already created");
        app.assertNothingStarted(500);
    }

    @Test
    public void renamingAnotherProjectLeavesTheCurrentName() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        createProject(list, "Depot");
        ProjectActivity project = app.openNewProject(list, "Harbour office");
        ProjectSwitchActivity projects = switchProject(project);
        app.click(rowButton(projects, "Depot", R.id.item_project_rename_btn));
        ModifyProjectNameActivity rename = app.next(ModifyProjectNameActivity.class);
        app.type((EditText) rename.findViewById(R.id.create_or_modify_name_edt), "Depot east");
        app.click(rename.findViewById(R.id.create_or_modify_complete_edt));
        app.waitUntil("the new name listed", () -> AppDriver.shows(projects, "Depot east"));

        // Renaming another project from the switch screen leaves the stored current name and the
        // settings header unchanged.
        assertEquals("Harbour office", new PublicManager().GET_CURRENT_PROJECT_NAME());
        assertEquals("Harbour office",
                ((TextView) project.findViewById(R.id.set_project_name_tv)).getText().toString());
    }

    @Test
    public void switchingWhenTheUploadFailsAsksToSwitchAnyway() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        createProject(list, "Depot");
        ProjectActivity project = app.openNewProject(list, "Harbour office");
        app.addArea(project, "Lobby");
        // The cloud version is raised to 5 so the upload made on the way to the switch screen
        // fails.
        raiseCloudVersion();

        settings(project);
        // The switch button is clicked directly instead of through switchProject because two
        // dialogs come before the switch screen.
        app.click(project.findViewById(R.id.set_project_switch_btn));
        // The first dialog reports newer data in the cloud and the second the failed upload;
        // choosing "Switch project anyway" in both still opens the switch screen.
        app.answerDialog("the cloud holds newer data", "Switch project anyway");
        app.answerDialog("Some data could not be uploaded. Switch project anyway?", "Switch project anyway");
        app.next(ProjectSwitchActivity.class);
    }

    @Test
    public void uploadOfAreasAndDevicesThatDoNotMatchIsRefused() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        // a device in no area, and no area at all
        app.seedDevice(LIGHT_CLASS, LIGHT_SKU, (short) 5, "A4C1380000A5", null);
        settings(project);
        app.click(project.findViewById(R.id.set_upload_data_btn));
        // The consistency check refuses the upload with code 915, and pressing OK returns to the
        // project list.
        app.answerDialog("The data is not consistent: areas without devices or devices without areas (915)", "OK");
        app.next(ChoseProjectActivity.class);
        // Version 0 and no stored devices show that nothing reached the cloud.
        assertEquals(0, CloudServer.project(opcode).version);
        assertTrue(CloudServer.project(opcode).devices.isEmpty());
    }

    @Test
    public void uploadOnOlderDataThanTheCloudsIsRefused() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        app.addArea(project, "Lobby");
        raiseCloudVersion();

        settings(project);
        app.click(project.findViewById(R.id.set_upload_data_btn));
        // The 303 refusal quotes the cloud version 5 set by raiseCloudVersion; "Next time"
        // dismisses it without downloading.
        app.answerDialog("Uploading the data failed: the cloud holds newer data (version 5): download it first (303)",
                "Next time");
        // The cloud rooms stay empty and the need-update flag stays set, so the newer local data
        // is still waiting.
        assertEquals("", CloudServer.project(opcode).rooms);
        assertTrue(new PublicManager().GET_IS_DATA_NEED_UPDATE());
    }

    @Test
    public void theServersRefusalsOfANewManagerAreShown() {
        ChoseProjectActivity list = app.logIn(INSTALLER);
        ProjectActivity depot = app.openNewProject(list, "Depot");
        // Depot gets MANAGER as its manager; the second project then tries to take the same
        // address.
        createManager(depot, MANAGER, "Mara");
        ProjectSwitchActivity projects = switchProject(depot);
        // createProject takes a ChoseProjectActivity yet is given the switch screen, so
        // ProjectSwitchActivity is a subclass of it and the same list ids apply.
        createProject(projects, "Harbour office");
        // Index 1 is Harbour office because Depot was created first.
        String harbour = CloudServer.projects().get(1).opcode;
        app.tap(projects, "Harbour office");
        ProjectActivity project = app.next(ProjectActivity.class);
        settings(project);
        app.click(project.findViewById(R.id.set_manager_btn));
        CreateManagerActivity create = app.next(CreateManagerActivity.class);

        // The installer's own address is refused with code 140, and the address already managing
        // Depot with code 305.
        fillManager(create, INSTALLER, INSTALLER, "Ines");
        app.click(create.findViewById(R.id.cre_tran_manager_done_btn));
        app.answerDialog("An installer cannot be a manager (140)", "OK");
        fillManager(create, MANAGER, MANAGER, "Mara");
        app.click(create.findViewById(R.id.cre_tran_manager_done_btn));
        app.answerDialog("This e-mail is already a manager of another installer or project (305)", "OK");
        // After both refusals the create screen stays open and the project has no manager.
        assertFalse(create.isFinishing());
        assertTrue(CloudServer.project(harbour).managers.isEmpty());
    }

    @Test
    public void aProjectNotTheUsersSendsTheUserBackToTheProjectList() {
        ProjectActivity project = app.openNewProject(app.logIn(INSTALLER), "Harbour office");
        String opcode = (String) SPUtils.get("opcode", "");
        createManager(project, MANAGER, "Mara");
        logOut(project);
        ChoseProjectActivity list = app.logIn(MANAGER);
        app.waitUntil("the managed project listed", () -> AppDriver.shows(list, "Harbour office"));
        app.tap(list, "Harbour office");
        ProjectActivity managed = app.next(ProjectActivity.class);
        // meanwhile the installer removes the manager on another phone
        synchronized (CloudServer.class) {
            // With the manager removed from the map, the cloud no longer counts this project as
            // the manager's.
            CloudServer.project(opcode).managers.remove(MANAGER);
        }

        settings(managed);
        // The download gets refusal 131; after OK the app returns to the project list, which is
        // now empty.
        app.click(managed.findViewById(R.id.set_download_data_btn));
        app.answerDialog("Download the project data from the cloud?", "OK");
        app.answerDialog("The project does not belong to this account (131)", "OK");
        ChoseProjectActivity after = app.next(ChoseProjectActivity.class);
        app.waitUntil("the project gone from the list", () -> AppDriver.shows(after, "No projects yet: create one"));
    }

    // ------------------------------------------------------------------------------ helpers

    /** Someone else uploads the current project's data from another phone: the cloud's data is newer. */
    private static void raiseCloudVersion() {
        // Taken on the same monitor as the other direct CloudServer edits in this file.
        synchronized (CloudServer.class) {
            // The project is found by the current opcode in SPUtils; version 5 is the number
            // quoted in the 303 message above.
            CloudServer.project((String) SPUtils.get("opcode", "")).version = 5;
        }
    }

    /**
     * Opens the settings tab; every settings button used in this class is pressed after this step.
     */
    private void settings(ProjectActivity project) {
        app.click(project.findViewById(R.id.project_tab_set_layout));
    }

    private void upload(ProjectActivity project) {
        settings(project);
        app.click(project.findViewById(R.id.set_upload_data_btn));
        // Waits for the success toast, so callers can check the cloud right after.
        app.waitUntil("the upload", () -> "Data uploaded".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void logOut(ProjectActivity project) {
        settings(project);
        app.click(project.findViewById(R.id.set_logout_btn));
        app.answerDialog("Exit?", "Yes");
        // Ends on the role screen that a completed logout opens.
        app.next(SelectCharacterActivity.class);
    }

    private ProjectSwitchActivity switchProject(ProjectActivity project) {
        settings(project);
        app.click(project.findViewById(R.id.set_project_switch_btn));
        // Used only where no dialog comes before the switch screen.
        return app.next(ProjectSwitchActivity.class);
    }

    /** On the project list: creates a project of that name without opening it. */
    private void createProject(ChoseProjectActivity list, String name) {
        app.click(list.findViewById(R.id.chose_project_create_btn));
        CreateProjectActivity create = app.next(CreateProjectActivity.class);
        app.type((EditText) create.findViewById(R.id.create_or_modify_name_edt), name);
        app.click(create.findViewById(R.id.create_or_modify_complete_edt));
        // The wait is on the list passed in, which shows the new row after the create screen
        // returns.
        app.waitUntil("the new project listed", () -> AppDriver.shows(list, name));
    }

    /** From the settings of a project without managers: creates one. */
    private void createManager(ProjectActivity project, String email, String name) {
        settings(project);
        app.click(project.findViewById(R.id.set_manager_btn));
        CreateManagerActivity create = app.next(CreateManagerActivity.class);
        fillManager(create, email, email, name);
        app.click(create.findViewById(R.id.cre_tran_manager_done_btn));
        // Waits for the create screen to finish, the same success sign that b9 checks.
        app.waitUntil("the manager created", create::isFinishing);
    }

    /**
     * Typed as Activity so the create and transfer screens, which share these field ids, can both
     * use it.
     */
    private void fillManager(Activity screen, String email, String again, String name) {
        app.type((EditText) screen.findViewById(R.id.cre_tran_manager_email_edt), email);
        app.type((EditText) screen.findViewById(R.id.cre_tran_manager_email_again_edt), again);
        app.type((EditText) screen.findViewById(R.id.cre_tran_manager_manager_name_edt), name);
    }

    private AreaActivity openArea(ProjectActivity project, String name) {
        // Opens the area tab first so the area name can be tapped, then returns the area screen it
        // opens.
        app.click(project.findViewById(R.id.project_tab_area_tv));
        app.tap(project, name);
        return app.next(AreaActivity.class);
    }

    /** The button of the list row that shows the name. */
    private View rowButton(Activity screen, String name, int buttonId) {
        // Lets pending work run so the list's rows are laid out before they are searched.
        app.idle();
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        // Only the row views currently attached to the RecyclerView are searched, so a row that is
        // not laid out is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row is tried as a project row and as a manager row; findViewById returns null
            // for the id that row type lacks, which the null check skips.
            for (TextView text : new TextView[] {row.findViewById(R.id.item_project_name_tv),
                    row.findViewById(R.id.item_manager_name_tv)}) {
                // contentEquals matches the whole text exactly and with case, so "Mara" does not
                // match a "Mara Berg" row.
                if (text != null && name.contentEquals(text.getText())) {
                    return row.findViewById(buttonId);
                }
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError("no row shows " + name);
    }

    /**
     * Reads a TextView's text as a String; a ClassCastException follows if the id belongs to
     * another view type.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
