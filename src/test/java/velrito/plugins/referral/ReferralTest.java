/*
 * Starts the plugin in a fresh Server for each test and drives it through console lines. start
 * sets up config.yml and loads the plugin from the folder or jar that holds Referral.class. run
 * passes lines to Server.handle and joins what each one printed. data rereads a player's userdata
 * file from disk, so assertions see only what the plugin saved. start must come before run or
 * data, because both use the server it sets. userdata is wiped only once per run and is otherwise
 * shared by every test, which is why names never repeat.
 */
package velrito.plugins.referral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the plugin in the stand-in server, which loads it from its plugin.yml, in surefire's working
 * folder. Each test has players of its own.
 */
class ReferralTest {
    /**
     * Relative to the working folder, and the same path JavaPlugin.configFile builds for a plugin
     * named Referral.
     */
    static final File CONFIG = new File("plugins/Referral/config.yml");
    /**
     * What ChatColor.translateAlternateColorCodes makes of the default prefix "&4&lReferral &c&l>
     * &7": each '&' before a code character becomes the section sign, so a prefixed message must
     * start with this text.
     */
    static final String PREFIX = "\u00a74\u00a7lReferral \u00a7c\u00a7l> \u00a77";
    /**
     * Replaced by every start; the Server constructor also points Bukkit.server at the newest
     * instance, so the plugin's static Bukkit calls reach it.
     */
    Server server;

    //Each run starts from an empty data folder
    @BeforeAll
    static void emptyDataFolder() throws Exception {
        if (new File("plugins").exists()) {
            try (Stream<Path> paths = Files.walk(Path.of("plugins"))) {
                // Reverse order puts every path before its parent, so files go before their
                // folders; File.delete fails on a folder that still holds anything.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    //Writes config.yml, or removes it for null, then starts a server with the plugin
    String start(String config) throws Exception {
        // Without this, start(null) would reuse the previous test's config.yml instead of letting
        // the plugin write its defaults.
        CONFIG.delete();
        if (config != null) {
            // The first start of a run finds no plugins/Referral folder to write into.
            CONFIG.getParentFile().mkdirs();
            Files.writeString(CONFIG.toPath(), config);
        }
        server = new Server();
        // Server.load reads plugin.yml from this location and calls onEnable, so the enable
        // messages land in server.out.
        server.load(new File(Referral.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        // The server is new, so out holds only what loading and enabling printed.
        return server.out.toString();
    }

    String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // handle returns only the text printed after the line started, so the result covers
            // just these lines.
            out.append(server.handle(line));
        }
        return out.toString();
    }

    FileConfiguration data(String name) {
        // A missing file loads as an empty configuration, so get returns null rather than failing.
        return YamlConfiguration.loadConfiguration(new File("plugins/Referral/userdata/" + name + ".yml"));
    }

    @Test
    void enableWritesDefaultsKeepsSetValuesAndDisableLogs() throws Exception {
        assertTrue(start(null).contains("[CONSOLE] [Referral] Plugin has been enabled!"));
        FileConfiguration config = YamlConfiguration.loadConfiguration(CONFIG);
        assertEquals(false, config.get("use-automatic-referral-creation"));
        assertEquals("&4&lReferral &c&l> &7", config.get("prefix"));
        assertEquals("&c<referrer> &ehas invited &c<player>&e!", config.get("reward-broadcast"));
        assertEquals("give <player> diamond", config.get("reward-command"));
        // The stop line calls onDisable on each loaded plugin.
        assertTrue(run("stop").contains("[CONSOLE] [Referral] Plugin has been disabled!"));
        // This config lacks prefix, so the checks below show that a set value stays and a missing
        // default is added.
        start("reward-command: say hi\n");
        config = YamlConfiguration.loadConfiguration(CONFIG);
        assertEquals("say hi", config.get("reward-command"));
        assertEquals("&4&lReferral &c&l> &7", config.get("prefix"));
    }

    @Test
    void joinCreatesUserdata() throws Exception {
        start(null);
        run("join Jo");
        // false rather than null shows that joining wrote the file.
        assertEquals(false, data("Jo").get("usedReferral"));
        assertNull(data("Jo").get("referCode"));
    }

    @Test
    void referHelpShowsMenu() throws Exception {
        start(null);
        run("join He");
        String out = run("as He refer help");
        // The typed line prints as "/refer help", so a line ending in "/refer" must come from a
        // second dispatch of the bare command.
        assertTrue(out.contains("He issued server command: /refer\n"));
        assertTrue(out.contains("[He] \u00a77/refer create"));
        assertTrue(out.contains("[He] \u00a77/refer <code>"));
    }

    @Test
    void referInfoShowsCodeAndReferrals() throws Exception {
        start(null);
        run("join In");
        String out = run("as In refer info");
        assertTrue(out.contains("Refer Code \u00a7f- \u00a7eNone") && out.contains("Referrals \u00a7f- \u00a7e0"));
        run("as In refer create");
        assertTrue(run("as In refer info").contains("Refer Code \u00a7f- \u00a7e/referral In"));
    }

    @Test
    void referCreateSetsCodeOnce() throws Exception {
        start(null);
        run("join Cr");
        assertTrue(run("as Cr refer create").contains("Your referral code is: \u00a74'/referral Cr'"));
        assertEquals("Cr", data("Cr").get("referCode"));
        assertTrue(run("as Cr refer create").contains("You already have a referral code"));
    }

    @Test
    void referNameCreditsRewardsAndBroadcasts() throws Exception {
        start(null);
        run("join Ra", "join Rb", "as Ra refer create");
        String out = run("as Rb refer Ra");
        assertTrue(out.contains("[Rb] " + PREFIX + "\u00a7aYou have redeemed a referral"));
        assertEquals(1, data("Ra").get("referrals"));
        assertEquals(true, data("Rb").get("usedReferral"));
        // The reward runs as CONSOLE, with <player> in the default "give <player> diamond"
        // replaced by the redeemer, Rb.
        assertTrue(out.contains("CONSOLE issued server command: /give Rb diamond"));
        // Bukkit.broadcastMessage prints once for each online player and once for the console, so
        // all three receive the translated line.
        for (String name : new String[]{"Ra", "Rb", "CONSOLE"}) {
            assertTrue(out.contains("[" + name + "] \u00a7cRa \u00a7ehas invited \u00a7cRb\u00a7e!"), name);
        }
    }

    @Test
    void referWithTwoArgumentsSendsUsage() throws Exception {
        start(null);
        run("join Tw");
        // The executor returned false, so Server.dispatch sent the plugin.yml usage with <command>
        // replaced by the label.
        assertTrue(run("as Tw refer a b").endsWith("[Tw] /refer [help|info|create|<name>]\n"));
    }

    @Test
    void redeemShowsMenu() throws Exception {
        start(null);
        run("join Me");
        assertTrue(run("as Me redeem").contains("[Me] \u00a77/redeem setup \u00a7f- \u00a7eCreate your referral code"));
    }

    @Test
    void redeemBpAcceptsRulesOnce() throws Exception {
        start(null);
        run("join Bp");
        assertTrue(run("as Bp redeem bp").contains("Bp issued server command: /spawn"));
        assertEquals(true, data("Bp").get("acceptedRules"));
        assertTrue(run("as Bp redeem bp").contains("You already have accepted the rules!"));
    }

    @Test
    void redeemSetupSetsCodeOnce() throws Exception {
        start(null);
        run("join Se");
        assertTrue(run("as Se redeem setup").contains("Your referral code is: '/redeem Se'"));
        assertEquals("Se", data("Se").get("referCode"));
        assertEquals(0, data("Se").get("referrals"));
        assertTrue(run("as Se redeem setup").contains("You already have created your referral code!"));
    }

    @Test
    void redeemStatsShowsCodeOrSetupHint() throws Exception {
        start(null);
        run("join St");
        assertTrue(run("as St redeem stats").contains("Type \u00a74/redeem setup"));
        run("as St redeem setup");
        String out = run("as St redeem stats");
        assertTrue(out.contains("Referral Code \u00a7f- \u00a7e'/redeem St'") && out.contains("Referrals \u00a7f- \u00a7e0"));
    }

    //A code made by /refer create is redeemed by /redeem, once, and /redeem setup keeps the credit
    @Test
    void redeemNameCreditsOnce() throws Exception {
        start(null);
        run("join Da", "join Db", "as Da refer create", "as Db redeem bp");
        assertTrue(run("as Db redeem Da").contains("You have sucessfully used a referral code!"));
        assertEquals(1, data("Da").get("referrals"));
        assertEquals(true, data("Db").get("usedReferral"));
        // An exact match: a second redeem prints nothing beyond the echoed command line.
        assertEquals("Db issued server command: /redeem Da\n", run("as Db redeem Da"));
        assertTrue(run("as Da redeem setup").contains("You already have created your referral code!"));
        assertEquals(1, data("Da").get("referrals"));
    }

    @Test
    void redeemWithTwoArgumentsNamesRedeem() throws Exception {
        start(null);
        run("join Ta");
        // The two-word form sends the help hint and then the usage, which Server.dispatch adds
        // after a false return.
        assertTrue(run("as Ta redeem a b").endsWith("Type \u00a74/redeem \u00a7cto see the help page\n[Ta] /redeem [bp|setup|stats|<name>]\n"));
        assertTrue(run("as Ta redeem info x").contains("Usage: \u00a7c/redeem info x"));
    }

    //Values already in config.yml are used from the start, the prefix among them
    @Test
    void configSettingsTakeEffect() throws Exception {
        start("prefix: '&2Mine> '\nreward-command: say <player>\nreward-broadcast: <player> came for <referrer>\nuse-automatic-referral-creation: true\n");
        String out = run("join Ca", "join Cb", "as Cb refer Ca");
        assertTrue(out.contains("[Cb] \u00a72Mine> \u00a7aYou have redeemed a referral"));
        assertTrue(out.contains("CONSOLE issued server command: /say Cb"));
        assertTrue(out.contains("[Ca] Cb came for Ca"));
    }

    @Test
    void permissionNodesAreNeeded() throws Exception {
        start(null);
        run("join Pe", "join Pf", "as Pf refer create");
        // Each row pairs a node with the command line it guards.
        String[][] cases = {{"referral.help", "refer"}, {"referral.info", "refer info"}, {"referral.create", "refer create"}, {"referral.redeem", "refer Pf"}};
        for (String[] c : cases) {
            // A perm line overrides the plugin.yml default for this player only; it is set back to
            // true afterwards, so each row denies one node at a time.
            run("perm Pe " + c[0] + " false");
            assertTrue(run("as Pe " + c[1]).contains("You need the permission node: \u00a74'" + c[0] + "'"), c[0]);
            run("perm Pe " + c[0] + " true");
        }
        run("perm Pe bloodphoenix.redeem false");
        // This node is refused with different wording from the referral.* nodes.
        assertTrue(run("as Pe redeem setup").contains("You do not have permission to perform this command."));
        assertNull(data("Pe").get("referCode"));
        // Pf never got a referrals key, because refer create does not write one; so null means
        // Pe's refused refer Pf credited nothing.
        assertNull(data("Pf").get("referrals"));
    }

    @Test
    void referNameRefusals() throws Exception {
        start(null);
        run("join Fa", "join Fb", "join Fc", "as Fa refer create", "as Fb refer Fa");
        // outside.yml sits one folder above userdata, so "../outside" would reach it if names were
        // joined into paths unchecked.
        Files.writeString(Path.of("plugins/Referral/outside.yml"), "referCode: outside\n");
        assertTrue(run("as Fb refer Fa").contains("You already have redeemed a referral"));
        assertTrue(run("as Fc refer Fb").contains("The user 'Fb' has not setup referrals!"));
        assertTrue(run("as Fc refer ../outside").contains("The user '../outside' has not setup referrals!"));
        run("as Fc refer create");
        assertTrue(run("as Fc refer Fc").contains("You can't use your own referral"));
        //A link stands in for a file system that finds Fc.yml under FC.yml
        Files.createSymbolicLink(Path.of("plugins/Referral/userdata/FC.yml"), Path.of("Fc.yml"));
        assertTrue(run("as Fc refer FC").contains("You can't use your own referral"));
        assertEquals(1, data("Fa").get("referrals"));
        // None of the refused attempts changed the counts.
        assertEquals(false, data("Fc").get("usedReferral"));
    }

    @Test
    void redeemNameRefusalsInOrder() throws Exception {
        start(null);
        run("join Ga", "join Gb", "join Gc", "as Ga redeem setup");
        // The unknown name must fail with the usage appended, before the rules check is reached.
        String out = run("as Gc redeem Nobody");
        assertTrue(out.contains("The code 'Nobody' does not exist!") && out.endsWith("[Gc] /redeem [bp|setup|stats|<name>]\n"));
        assertTrue(run("as Gc redeem ../config").contains("The code '../config' does not exist!"));
        // Gb has a data file from joining, so the rules check comes next, because Gc has not run
        // redeem bp.
        assertTrue(run("as Gc redeem Gb").contains("Before you can redeem a referral please read the rules!"));
        run("as Gc redeem bp");
        assertTrue(run("as Gc redeem Gb").contains("The user 'Gb' has not setup referrals!"));
        // Gc has no code yet, so the setup check is made before the self check.
        assertTrue(run("as Gc redeem Gc").contains("The user 'Gc' has not setup referrals!"));
        run("as Gc redeem setup");
        // Once Gc has a code, the self check is what refuses.
        assertTrue(run("as Gc redeem Gc").contains("Nice try, You can't redeem your own referral code!"));
        Files.createSymbolicLink(Path.of("plugins/Referral/userdata/GC.yml"), Path.of("Gc.yml"));
        assertTrue(run("as Gc redeem GC").contains("Nice try, You can't redeem your own referral code!"));
        assertEquals(0, data("Ga").get("referrals"));
        assertEquals(false, data("Gc").get("usedReferral"));
    }

    @Test
    void automaticCodeCreation() throws Exception {
        start("use-automatic-referral-creation: true\n");
        Files.createDirectories(Path.of("plugins/Referral/userdata"));
        // Written before the join, so the plugin must keep an existing code instead of creating
        // one.
        Files.writeString(Path.of("plugins/Referral/userdata/Ab.yml"), "referCode: Kept\n");
        run("join Aa", "join Ab");
        assertEquals("Aa", data("Aa").get("referCode"));
        assertEquals("Kept", data("Ab").get("referCode"));
        // With automatic creation, the help menu leaves out the create entry.
        assertFalse(run("as Aa refer").contains("/refer create"));
        assertTrue(run("as Aa refer create").contains("This command has been disabled"));
    }
}
