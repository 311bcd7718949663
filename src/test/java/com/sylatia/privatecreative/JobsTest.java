/*
 * Drives each player-facing feature end to end by typing console lines into a fresh test server,
 * then checks the printed chat, the status lines and the YAML files under plugins/PrivateCreative.
 * The base class gives each test an empty temporary folder, so state carries over only within one
 * test, through the server and its files. restart() is used where a test must show that something
 * survives a stop and a start. Creative worlds are named by world(name), which is creative_ plus
 * the player's offline UUID, and snapshot files are named by uuid(name).
 */
package com.sylatia.privatecreative;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** One test for each job of the plug-in, typed at the stand-in server's console as players would. */
class JobsTest extends StandInServerTestBase {

    /**
     * Bob's snapshot is deleted before stop, yet afterwards it holds his main-world location
     * again, and Alice's diamonds land in creativedata; so stop writes both the owner's and the
     * guest's data.
     */
    @Test
    void startMakesFoldersAndStopSavesOwnerAndGuestSnapshots() throws IOException {
        // All three paths exist right after the plug-in loads, before anyone joins.
        assertTrue(data("config.yml").isFile() && data("playerdata").isDirectory() && data("creativedata").isDirectory());
        // Bob accepts, so at stop Alice is an owner inside her world and Bob is a guest in it.
        run("join Alice", "join Bob", "Alice /pc creative", "Alice /pc tpa Bob", "Bob /pc accept",
                "Alice /cw give Alice diamond 3");
        // Removing the file here means any file found after stop was written during stop, not left
        // over from accept.
        Files.delete(data("playerdata/" + uuid("Bob") + ".yml").toPath());
        assertHas(run("stop"), "Disabling PrivateCreative");
        assertHas(read("creativedata/" + uuid("Alice") + ".yml"), "DIAMOND");
        assertHas(read("playerdata/" + uuid("Bob") + ".yml"), "world: world");
    }

    /**
     * Only the op command separates the two /pc calls, so operator status alone decides whether
     * the admin part is shown.
     */
    @Test
    void helpMenuShowsAdminPartToOpsOnly() {
        String out = run("join Alice", "Alice /pc");
        assertHas(out, "PrivateCreative Commands", "/pc tpa <player>");
        assertLacks(out, "Admin Commands");
        assertHas(run("op Alice", "Alice /pc"), "Admin Commands", "/pc reload");
    }

    @Test
    void creativeSavesSurvivalAndCreatesWorldOfEachType() throws IOException {
        // The 50 given here comes out as border size 100.0 centred on 0.5 0.5, spawn is at y 61.0,
        // and the creative inventory starts empty while the stone goes to the playerdata snapshot.
        String out = run("join Alice", "give Alice stone 5", "Alice /pc creative void 50", "status Alice");
        assertHas(out, "You switched to your private creative world (void).",
                "world " + world("Alice") + ", at 0.5 61.0 0.5, mode CREATIVE, inventory [],");
        assertHas(run("world " + world("Alice")), "border center 0.5 0.5 size 100.0");
        // -2 60 2 is bedrock and 3 60 0 is air, so the spawn platform one block below y 61 reaches
        // x -2 and z 2 but not x 3.
        assertHas(run("block " + world("Alice") + " -2 60 2", "block " + world("Alice") + " 3 60 0"), "BEDROCK\nAIR");
        assertHas(read("creativedata/" + uuid("Alice") + ".yml"), "worldType: void");
        assertHas(read("playerdata/" + uuid("Alice") + ".yml"), "STONE");

        run("join Bob", "Bob /pc creative superflat");
        String flat = world("Bob");
        // With minimum height -64, SuperflatGenerator puts bedrock at -64, dirt at -63 and -62 and
        // grass at -61, so -60 is the first air block.
        assertHas(run("block " + flat + " 20 -64 -7", "block " + flat + " 20 -63 -7", "block " + flat + " 20 -61 -7",
                "block " + flat + " 20 -60 -7"), "BEDROCK\nDIRT\nGRASS_BLOCK\nAIR");

        // A world still on disk comes back with its stored type and its blocks as they were.
        run("place Alice stone 0 60 0", "Alice /pc creativestop", "Alice /pc creative void");
        assertHas(run("block " + world("Alice") + " 0 60 0"), "STONE");
        // After the restart Bob gives no type, yet info and the bedrock at -64 show his world came
        // back as superflat from creativedata.
        restart();
        assertHas(run("join Bob", "Bob /pc creative", "Bob /pc info", "block " + flat + " 20 -64 -7"),
                "World Type: superflat", "BEDROCK");
    }

    @Test
    void survivalRestoresSnapshotAndCreativeComesBackToSavedInventory() {
        // 60 seconds of speed at amplifier 1 becomes the effect later shown as SPEED 1 1200t.
        run("join Alice", "give Alice stone 5", "effect give Alice speed 60 1", "Alice /pc creative",
                "Alice /cw give Alice diamond 2");
        // Moving away from spawn lets the later return to creative be checked against 10 70 -5.
        walk("Alice", 10, 70, -5);
        // Survival restores the snapshot taken on entering creative: main spawn, the stone and the
        // speed effect.
        String out = run("Alice /pc survival", "status Alice");
        assertHas(out, "Your effects have been restored.", "world world, at 0.5 64.0 0.5, mode SURVIVAL",
                "0: STONE x5", "effects [SPEED 1 1200t]");
        // Re-entering creative puts her where she left and gives back the creative inventory she
        // had there.
        assertHas(run("Alice /pc creative", "status Alice"), "world " + world("Alice") + ", at 10.0 70.0 -5.0",
                "0: DIAMOND x2");
    }

    @Test
    void tpaOpensMenuForTargetWithCooldownAndExpiry() {
        run("join Alice", "join Bob", "Alice /pc creative");
        // Accept sits in slot 3 and Decline in slot 5; the click tests use these slot numbers.
        assertHas(run("Alice /pc tpa Bob", "status Bob"), "[Alice] Teleport request sent to Bob.",
                "menu \"TP Request from Alice\" [3: GREEN_WOOL x1 \"Accept\", 5: RED_WOOL x1 \"Decline\"]");
        // A second request straight away is held back by the cooldown.
        assertHas(run("Alice /pc tpa Bob"), "You need to wait a bit");
        // The request lasts through 599 wait steps and expires on the 600th, and both sides are
        // told.
        assertLacks(run("wait 599"), "expired");
        assertHas(run("wait 1"), "[Bob] The teleport request from Alice has expired.",
                "[Alice] Your teleport request to Bob has expired.");
        // Expiry removes the stored invitation, so accept finds none.
        assertHas(run("Bob /pc accept"), "You have not received an invitation.");
    }

    @Test
    void acceptByCommandOrClickSavesSurvivalAndJoinsOwner() throws IOException {
        run("join Alice", "join Bob", "give Bob stone 1", "effect give Bob speed", "Alice /pc creative", "Alice /pc tpa Bob");
        // Accepting keeps Bob's inventory but clears his effects and puts him at Alice's spawn in
        // creative, while his snapshot file keeps both the stone and the speed.
        assertHas(run("Bob /pc accept", "status Bob"), "[Alice] Bob has accepted your request.",
                "world " + world("Alice") + ", at 0.5 64.0 0.5, mode CREATIVE, inventory [0: STONE x1], effects []");
        assertHas(read("playerdata/" + uuid("Bob") + ".yml"), "STONE", "SPEED");

        run("join Carol", "join Dave", "Carol /pc creative", "Carol /pc tpa Dave");
        // Clicking slot 3 accepts like the command; the click event is cancelled and the menu is
        // closed.
        assertHas(run("click Dave 3", "status Dave"), "InventoryClickEvent cancelled",
                "[Carol] Dave has accepted your invitation.", "world " + world("Carol"), "mode CREATIVE, inventory",
                "no menu open");

        // A menu whose title names someone else than the stored inviter does not accept.
        run("join Erin", "join Frank", "Frank /pc creative", "Frank /pc tpa Erin");
        // A hand-built menu with the same Accept item, but titled for Carol, is opened for Erin,
        // whose real invitation is from Frank.
        ItemStack accept = new ItemStack(Material.GREEN_WOOL);
        ItemMeta meta = accept.getItemMeta();
        meta.setDisplayName("Accept");
        accept.setItemMeta(meta);
        Inventory menu = Bukkit.createInventory(null, 9, "TP Request from Carol");
        menu.setItem(3, accept);
        Bukkit.getPlayer("Erin").openInventory(menu);
        // The click leaves Erin in the main world, and the later /pc accept still joins Frank, so
        // the mismatched click neither accepts nor drops the stored invitation.
        assertHas(run("click Erin 3", "status Erin", "Erin /pc accept"), "world world,", "[Frank] Erin has accepted");
    }

    @Test
    void declineByDenyDeclineOrClickTellsBothSides() {
        run("join Alice", "join Bob", "join Carol", "join Dave", "Alice /pc creative", "Alice /pc tpa Bob",
                "Carol /pc creative", "Carol /pc tpa Dave");
        // deny and decline both refuse and clear the invitation, as Dave's later accept shows.
        assertHas(run("Bob /pc deny"), "[Bob] You have declined the invitation.", "[Alice] Bob has denied your request.");
        assertHas(run("Dave /pc decline"), "[Carol] Dave has denied your request.");
        assertHas(run("Dave /pc accept"), "You have not received an invitation.");

        run("join Erin", "Erin /pc creative", "Erin /pc tpa Bob");
        // Clicking slot 5 declines: the inviter is told, Bob stays in the main world and the menu
        // closes.
        assertHas(run("click Bob 5", "status Bob"), "[Erin] Bob has declined your invitation.", "world world,",
                "no menu open");
    }

    @Test
    void kickSendsGuestBackToSurvival() {
        run("join Alice", "join Bob", "give Bob stone 1", "Alice /pc creative", "Alice /pc tpa Bob", "Bob /pc accept");
        // A kicked guest goes back to main spawn in survival with the stone he had before joining.
        assertHas(run("Alice /pc kick Bob", "status Bob"), "[Bob] You have been kicked from Alice's creative world.",
                "[Alice] You have kicked Bob from your creative world.", "world world, at 0.5 64.0 0.5, mode SURVIVAL",
                "0: STONE x1");
    }

    @Test
    void creativeStopReturnsOwnerAndGuestAndUnloadsWorld() {
        // Each player holds a different item, so the restored inventories show whose snapshot was
        // used; the diamond is only in Alice's creative inventory.
        run("join Alice", "join Bob", "give Alice stone 1", "give Bob dirt 1", "Alice /pc creative",
                "Alice /cw give Alice diamond 1", "Alice /pc tpa Bob", "Bob /pc accept");
        // Stopping returns owner and guest to survival with their own items and unloads the world.
        String out = run("Alice /pc creativestop", "status Alice", "status Bob", "world " + world("Alice"));
        assertHas(out, "[Bob] The creative world you were visiting has been stopped by its owner.",
                "[Alice] Your creative world has been stopped.", "Alice: world world, at 0.5 64.0 0.5, mode SURVIVAL",
                "[0: STONE x1]", "Bob: world world, at 0.5 64.0 0.5, mode SURVIVAL, inventory [0: DIRT x1]",
                world("Alice") + ": not loaded");
        // After a stop, re-entry starts at the world's spawn rather than where she stood, but the
        // diamond is kept.
        assertHas(run("Alice /pc creative", "status Alice"), "world " + world("Alice") + ", at 0.5 64.0 0.5",
                "[0: DIAMOND x1]");
    }

    @Test
    void autoKillIsSavedReadBackAfterRestartAndUnloadsWorld() throws IOException {
        assertHas(run("join Alice", "Alice /pc creativeautokill"), "is now enabled");
        run("Alice /pc creative", "Alice /pc survival");
        // The toggle is stored in playerdata as autoKillCreative: true.
        assertHas(read("playerdata/" + uuid("Alice") + ".yml"), "autoKillCreative: true");
        restart();
        run("join Alice", "Alice /pc creative", "Alice /pc survival");
        // After the restart the setting is read back: the world left empty by survival is still
        // loaded, with no players, after 599 steps.
        assertHas(run("wait 599", "world " + world("Alice")), "players []");
        // On the 600th step the empty world is unloaded and the owner is told.
        assertHas(run("wait 1"), "[Alice] Your creative world was automatically unloaded.");
        assertHas(run("world " + world("Alice")), "not loaded");
    }

    @Test
    void creativeDeleteRemovesFolderAndDataButNotFromInside() {
        run("join Alice", "Alice /pc creative");
        // Deleting is refused while the owner stands in the world.
        assertHas(run("Alice /pc creativedelete"), "You cannot delete your creative world while you are in it.");
        // From survival the loaded world is first unloaded, then deleted.
        assertHas(run("Alice /pc survival", "Alice /pc creativedelete"), "Your creative world has been unloaded.",
                "Your creative world has been permanently deleted.");
        // Both the world folder in the server folder and the creativedata file are gone.
        assertFalse(new File(dir, world("Alice")).exists());
        assertFalse(data("creativedata/" + uuid("Alice") + ".yml").exists());
    }

    @Test
    void infoShowsWorldModeTypeAndGuests() {
        run("join Alice", "join Bob", "Alice /pc creative void", "Alice /pc tpa Bob", "Bob /pc accept");
        assertHas(run("Alice /pc info"), "Current World: " + world("Alice"), "Game Mode: creative",
                "Creative World Loaded: Yes", "World Type: void", "Guests: Bob");
    }

    @Test
    void languageIsSavedAndReadBackAfterTripAndRestart() throws IOException {
        assertHas(run("join Alice", "Alice /pc language de"), "Sprache auf de gesetzt.");
        // The switch takes effect at once, and normal is the type used when none is given.
        assertHas(run("Alice /pc creative"), "Du hast zu deiner privaten Creative-Welt gewechselt (normal).");
        run("Alice /pc survival");
        String file = read("playerdata/" + uuid("Alice") + ".yml");
        assertHas(file, "language: de");
        // Returning to survival removes the snapshot from the file but keeps the language key.
        assertLacks(file, "inventory");
        restart();
        // After the restart the stored code is read back and still applied to messages.
        assertHas(run("join Alice", "Alice /pc language", "Alice /pc survival"), "Current language: de",
                "Available languages: de, en, es, fr, it, ja, pt, ru, zh", "Du bist bereits in der Survival-Welt.");
    }

    @Test
    void reloadReadsConfigAndCancelsInvitesForAdminsOnly() throws IOException {
        run("join Alice", "join Bob", "Alice /pc creative", "Alice /pc tpa Bob");
        // A non-op is refused, and the pending invitation is untouched.
        assertHas(run("Bob /pc reload"), "You don't have permission to use this command.");
        // Setting cooldown to 0 lets Alice invite again right after the reload despite her earlier
        // request.
        Files.writeString(data("config.yml").toPath(), "teleport:\n  cooldown: 0\n");
        // A console reload cancels every pending invitation and tells both sides.
        assertHas(run("pc reload"), "[Bob] Your pending teleport request was cancelled due to a plugin reload.",
                "[Alice] Your pending teleport request was cancelled due to a plugin reload.",
                "PrivateCreative configuration reloaded by Console");
        assertHas(run("Bob /pc accept"), "You have not received an invitation.");
        assertHas(run("Alice /pc tpa Bob"), "Teleport request sent to Bob.");
        // Once Bob is op, his own reload is allowed.
        assertHas(run("op Bob", "Bob /pc reload"), "[Bob] PrivateCreative configuration successfully reloaded!");
    }

    @Test
    void cwRunsAllowedCommandThroughServer() {
        run("join Alice", "Alice /pc creative");
        // /cw hands the line to the server's own command handler, so give and effect print their
        // usual replies; 10 seconds of speed is 200 ticks.
        assertHas(run("Alice /cw give Alice diamond 2", "Alice /cw effect give Alice minecraft:speed 10 1", "status Alice"),
                "[Alice] Gave 2 [DIAMOND] to Alice", "[Alice] Command executed: give Alice diamond 2",
                "0: DIAMOND x2", "effects [SPEED 1 200t]");
    }

    @Test
    void tabCompletesSubcommandsTypesBordersPlayersAndCwCommands() {
        run("join Alice", "join Bob");
        // The four subcommands starting with creat are offered in this order.
        assertHas(run("tab Alice /pc creat"), "completions: creative, creativestop, creativeautokill, creativedelete");
        // The newline after superflat shows it is the only match.
        assertHas(run("tab Alice /pc creative s"), "completions: superflat\n");
        // After the type, the border sizes are suggested.
        assertHas(run("tab Alice /pc creative void "), "completions: 100, 500, 1000, 2000, 5000");
        // Only Bob is offered, not Alice herself.
        assertHas(run("tab Alice /pc kick "), "completions: Bob\n");
        assertHas(run("tab Alice /cw e"), "completions: effect, enchant, experience\n");
    }

    @Test
    void portalsAreLockedInCreativeWorlds() {
        run("join Alice", "Alice /pc creative");
        assertHas(run("place Alice end_portal_frame 5 70 5", "block " + world("Alice") + " 5 70 5"),
                "End portal frames cannot be placed", "BlockPlaceEvent cancelled\nAIR");
        // Obsidian at x 0 to 3 on y 70 is a four-block row, while 9 70 9 stands alone.
        run("place Alice obsidian 0 70 0", "place Alice obsidian 1 70 0", "place Alice obsidian 2 70 0",
                "place Alice obsidian 3 70 0", "place Alice obsidian 9 70 9");
        // Lighting the row is stopped at the interaction itself.
        assertHas(run("use Alice flint_and_steel 1 70 0"), "Nether portals cannot be activated",
                "PlayerInteractEvent cancelled");
        // The lone block is not stopped at interaction, yet the portal creation event is
        // cancelled, so each layer is checked.
        assertHas(run("use Alice fire_charge 9 70 9"), "PlayerInteractEvent not cancelled",
                "[Alice] Portals cannot be created in private creative worlds.", "PortalCreateEvent cancelled");
        assertHas(run("portal Alice"), "Portal teleportation is not allowed", "PlayerPortalEvent cancelled");
        // In the main world none of these events are cancelled.
        assertHas(run("Alice /pc survival", "portal Alice", "place Alice end_portal_frame 5 70 5"),
                "PlayerPortalEvent not cancelled", "BlockPlaceEvent not cancelled");
    }

    @Test
    void quitSavesOwnerRestoresGuestAndUnloadsEmptyWorld() throws IOException {
        // Carol enters and leaves her world, so it stays loaded and empty.
        run("join Alice", "join Bob", "join Carol", "give Bob stone 1", "Alice /pc creative",
                "Alice /cw give Alice diamond 1", "Alice /pc tpa Bob", "Bob /pc accept", "Carol /pc creative",
                "Carol /pc survival");
        // Bob quits as a guest and rejoins in survival with his stone, while Alice quits as owner.
        assertHas(run("quit Bob", "quit Alice", "join Bob", "status Bob"),
                "world world, at 0.5 64.0 0.5, mode SURVIVAL, inventory [0: STONE x1]");
        // The owner's creative inventory is saved on quit.
        assertHas(read("creativedata/" + uuid("Alice") + ".yml"), "DIAMOND");
        // Carol's empty world is not unloaded before the 600th step.
        assertLacks(run("quit Carol", "wait 599"), "Unloaded world " + world("Carol"));
        // On that step both Carol's world and the one Alice left by quitting are unloaded.
        assertHas(run("wait 1"), "Unloaded world " + world("Carol"), "auto-unloaded after 30 seconds",
                "Unloaded world " + world("Alice"));
        // Alice rejoins at main spawn in survival with her survival inventory, which was empty.
        assertHas(run("join Alice", "status Alice"), "world world, at 0.5 64.0 0.5, mode SURVIVAL, inventory [],");
    }

    @Test
    void deathPutsOwnerBackInOwnWorldAndGuestInSurvival() {
        run("join Alice", "join Bob", "give Bob stone 1", "Alice /pc creative", "Alice /pc tpa Bob", "Bob /pc accept");
        walk("Alice", 10, 70, -5);
        // Alice returns to 10 70 -5 before dying; four steps after respawn she is still in the
        // main world.
        run("Alice /pc survival", "Alice /pc creative", "die Alice", "respawn Alice", "wait 4");
        assertHas(run("status Alice"), "world world,");
        // On the fifth step she is sent back to her creative world at the place she had returned
        // to, in creative mode.
        assertHas(run("wait 1", "status Alice"), "teleported back to your creative world",
                "world " + world("Alice") + ", at 10.0 70.0 -5.0, mode CREATIVE");
        // A guest who dies goes back to survival with his snapshot's stone instead.
        assertHas(run("die Bob", "respawn Bob", "wait 5", "status Bob"),
                "You have been returned to your survival world.", "mode SURVIVAL, inventory [0: STONE x1]");
    }
}
