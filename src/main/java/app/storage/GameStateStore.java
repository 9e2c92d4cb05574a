/*
 * Saves and restores the game, statistics and configuration, keeping the game's data in files
 * through PartidaPersistence and everything else in the libGDX preferences store named BUTICARD. A
 * saved game counts only when the preference flag under SAVED_FLAG_KEY is true and the game file
 * also exists, which is why savePartida sets the flag while restorePartida and clearStats check
 * hasSavedPartida. Statistics and configuration each carry a marker boolean, and their load
 * methods read stored values only when that marker is set, otherwise returning the defaults of a
 * fresh object. Every preference change is written out by flush before its method returns.
 */
package app.storage;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.principal.ConfigDades;
import com.ralleria.buticard.principal.StatsDades;
import com.ralleria.buticard.screens.PartidaScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Map;

public class GameStateStore {
    private static String SAVED_FLAG_KEY = "dades.HiHaPartidaGuardada";

    /**
     * Shared by save and restore, so both resolve object files through the same naming.
     */
    PartidaPersistence persistence = new PartidaPersistence();

    /** Guarda partida a l'emmagatzematge intern en un fitxer de text i la marca */
    public void savePartida(PartidaScreen partida){
        String prefName = "BUTICARD";
        Gdx.app.log("PartidaGuardar", "inici");
        Preferences prefs = Gdx.app.getPreferences(prefName);
        // Flushed before the files are written; the flag alone does not make hasSavedPartida true,
        // since the game file must also exist.
        prefs.putBoolean(SAVED_FLAG_KEY, true);
        prefs.flush();

        PartidaScreen.PartidaScreenDades partidaD = partida.data;
        persistence.persistPartida(partidaD);

        // Each card instance is stored under hmCartesMIBaralla- plus its map key, e.g. key c1
        // gives the file partida_hmCartesMIBaralla-c1.json; restorePartida rebuilds the same name,
        // so the prefixes must stay identical in both methods.
        for (Map.Entry<String, ButiModelInstance> entry : partida.cardInstances.entrySet()) {
            String nomObjecte = entry.getKey();
            Gdx.app.log("hmCartesMI/ios", "NomObjecte: " +nomObjecte);
            ButiModelInstance.ButiModelInstanceDades dadesObjecte = partida.cardInstances.get(nomObjecte).dataHolder;
            persistence.persistModelInstance(dadesObjecte, "hmCartesMIBaralla" + "-" + nomObjecte);
        }
        // Named instances use the hmMarcsMIMarcs- prefix, so their files never collide with card
        // files that share a key.
        for (Map.Entry<String, ButiModelInstance> entry : partida.namedInstances.entrySet()) {
            String nomObjecte = entry.getKey();
            Gdx.app.log("hmMarcsMI/ios", "NomObjecte: " +nomObjecte);
            ButiModelInstance.ButiModelInstanceDades dadesObjecte = partida.namedInstances.get(nomObjecte).dataHolder;
            persistence.persistModelInstance(dadesObjecte, "hmMarcsMIMarcs" + "-" + nomObjecte);
        }
        Gdx.app.log("PartidaGuardar", "final");
    }

    /**
     * Fills the given screen in place and returns the same instance; without a saved game it is
     * returned untouched.
     */
    public PartidaScreen restorePartida(PartidaScreen partida){
        if (hasSavedPartida()){
            Gdx.app.log("PartidaRecuperar/ios", "inici");

            PartidaScreen.PartidaScreenDades data = partida.data;
            // Replaces the screen's data with whatever loadPartida returns, which is null if the
            // file cannot be read back.
            data = persistence.loadPartida();
            partida.data = data;

            // Only keys already present in the screen's maps are restored, so the maps must be
            // populated before this call; a key with no saved file gets a null dataHolder.
            for (Map.Entry<String, ButiModelInstance> entry : partida.cardInstances.entrySet()) {
                String nomObjecte = entry.getKey();
                ButiModelInstance.ButiModelInstanceDades dadesObjecte = persistence.loadModelInstance("hmCartesMIBaralla" + "-" + nomObjecte);
                partida.cardInstances.get(nomObjecte).dataHolder = dadesObjecte;
            }
            for (Map.Entry<String, ButiModelInstance> entry : partida.namedInstances.entrySet()) {
                String nomObjecte = entry.getKey();
                ButiModelInstance.ButiModelInstanceDades dadesObjecte = persistence.loadModelInstance("hmMarcsMIMarcs" + "-" + nomObjecte);
                partida.namedInstances.get(nomObjecte).dataHolder = dadesObjecte;
            }
        }
        Gdx.app.log("PartidaRecuperar", "final");
        return partida;
    }

    /** Guarda estadístiques a les preferències */
    public void saveStats(StatsDades stats){
        Gdx.app.log("StatsGuardar", "inici");
        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);

        // Marker that tells loadStats stored values exist; without it, loadStats ignores every key
        // below.
        prefs.putBoolean("dades.ESTADISTIQUES", true);

        // A null date is stored as an empty string, which matches the default loadStats uses for a
        // missing key.
        if (stats.maxDiffPuntsConData != null && stats.maxDiffPuntsConData != "") {
            prefs.putString("dades.statMaxDiffPuntsConData", stats.maxDiffPuntsConData);
        }else {
            prefs.putString("dades.statMaxDiffPuntsConData", "");
        }
        if (stats.maxDiffPuntsFavData != null && stats.maxDiffPuntsFavData != "") {
            prefs.putString("dades.statMaxDiffPuntsFavData", stats.maxDiffPuntsFavData);
        }else {
            prefs.putString("dades.statMaxDiffPuntsFavData", "");
        }
        // Integer keys must match those read in loadStats one for one; a key renamed only here
        // would load as 0.
        prefs.putInteger("dades.statMansButiGua", stats.mansButiGua);
        prefs.putInteger("dades.statMansButiJug", stats.mansButiJug);
        prefs.putInteger("dades.statMansContGua", stats.mansContGua);
        prefs.putInteger("dades.statMansContJug", stats.mansContJug);
        prefs.putInteger("dades.statMansNormGua", stats.mansNormGua);
        prefs.putInteger("dades.statMansNormJug", stats.mansNormJug);
        prefs.putInteger("dades.statMansRecoGua", stats.mansRecoGua);
        prefs.putInteger("dades.statMansRecoJug", stats.mansRecoJug);
        prefs.putInteger("dades.statMansSantGua", stats.mansSantGua);
        prefs.putInteger("dades.statMansSantJug", stats.mansSantJug);
        prefs.putInteger("dades.statMaxDiffPuntsConVal", stats.maxDiffPuntsConVal);
        prefs.putInteger("dades.statMaxDiffPuntsFavVal", stats.maxDiffPuntsFavVal);
        prefs.putInteger("dades.statParGua", stats.parGua);
        prefs.putInteger("dades.statParJug", stats.parJug);
        prefs.flush();

        Gdx.app.log("StatsGuardar", "final");
    }

    /** Carrega estadístiques de les preferències
     * si n'hi ha de guardades (hi ha el booleà dades.ESTADISTIQUES)
     * i les retorna en un objecte StatsDades (constructor amb valors per defecte) */
    public StatsDades loadStats(boolean recarregar){
        Gdx.app.log("StatsRecuperar", "inici");
        // dades de StatsDades sempre existeixen, amb valors per defecte
        StatsDades dadesStats = new StatsDades();

        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);
        // Defaults to false, so a store never written by saveStats returns the StatsDades
        // constructor defaults.
        boolean existeixenStats = prefs.getBoolean("dades.ESTADISTIQUES",false);
        if (existeixenStats) {
            // si hi són, les recarreguem als valors guardats
            dadesStats.maxDiffPuntsConData = prefs.getString("dades.statMaxDiffPuntsConData", "");
            // Once the marker is set, each missing key falls back to an empty string or 0 rather
            // than to the constructor defaults.
            dadesStats.maxDiffPuntsFavData = prefs.getString("dades.statMaxDiffPuntsFavData", "");
            dadesStats.mansButiGua = prefs.getInteger("dades.statMansButiGua", 0);
            dadesStats.mansButiJug = prefs.getInteger("dades.statMansButiJug", 0);
            dadesStats.mansContGua = prefs.getInteger("dades.statMansContGua", 0);
            dadesStats.mansContJug = prefs.getInteger("dades.statMansContJug", 0);
            dadesStats.mansNormGua = prefs.getInteger("dades.statMansNormGua", 0);
            dadesStats.mansNormJug = prefs.getInteger("dades.statMansNormJug", 0);
            dadesStats.mansRecoGua = prefs.getInteger("dades.statMansRecoGua", 0);
            dadesStats.mansRecoJug = prefs.getInteger("dades.statMansRecoJug", 0);
            dadesStats.mansSantGua = prefs.getInteger("dades.statMansSantGua", 0);
            dadesStats.mansSantJug = prefs.getInteger("dades.statMansSantJug", 0);
            dadesStats.maxDiffPuntsConVal = prefs.getInteger("dades.statMaxDiffPuntsConVal", 0);
            dadesStats.maxDiffPuntsFavVal =prefs.getInteger("dades.statMaxDiffPuntsFavVal", 0);
            dadesStats.parGua = prefs.getInteger("dades.statParGua", 0);
            dadesStats.parJug = prefs.getInteger("dades.statParJug", 0);
        }
        Gdx.app.log("StatsRecuperar", "fi");
        return dadesStats;
    }

    /** Guarda la configuració a les preferències */
    public void saveConfig(ConfigDades config){
        Gdx.app.log("configGuardar", "inici");

        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);

        // Marker checked by loadConfig before it reads any of the keys below.
        prefs.putBoolean("dades.CONFIGURACIO", true);
        // Field and key names differ, e.g. musicEnabled is stored under dades.defecte and nivellStar1
        // under dades.nivellStar; loadConfig must use the same pairing, or values land in the
        // wrong field.
        prefs.putBoolean("dades.defecte", config.musicEnabled);
        prefs.putBoolean("dades.puntsUltimaBasa", config.reducedMotion);
        prefs.putBoolean("dades.so",config.soundEnabled);
        prefs.putInteger("dades.delayBase",config.colorIndex);
        prefs.putInteger("dades.variant",config.sizeIndex);
        prefs.putString("dades.idioma",config.language);
        prefs.putFloat("dades.zoom",config.brightness);
        prefs.putBoolean("dades.partidesFormatNou",config.vibrationEnabled);
        // A cleared avatar is null off iOS; the desktop's preferences take no null, so it is kept as ""
        prefs.putString("dades.fileAvatar",config.userName == null ? "" : config.userName);
        prefs.putString("dades.UUIDAvatar",config.versionName == null ? "" : config.versionName);
        prefs.putInteger("dades.nivellStar",config.nivellStar1);
        prefs.putInteger("dades.nivellExit",config.nivellExit);

        prefs.flush();

        Gdx.app.log("configGuardar", "final");
    }

    /** Carrega configuració de les preferències
     * si n'hi ha de guardada (hi ha el booleà dades.CONFIGURACIO)
     * i la retorna en un objecte ConfigDades (constructor amb valors per defecte) */
    public ConfigDades loadConfig(){
        Gdx.app.log("configRecuperar", "inici");
        // dades de ConfigDades sempre existeixen, amb valors per defecte
        ConfigDades dadesConfig = new ConfigDades();

        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);
        // Without the marker, the ConfigDades constructor defaults are returned unchanged.
        boolean existeixenConfig = prefs.getBoolean("dades.CONFIGURACIO",false);
        if (existeixenConfig) {
            // si hi són, les recarreguem als valors guardats
            dadesConfig.musicEnabled =prefs.getBoolean("dades.defecte", false);
            dadesConfig.reducedMotion = prefs.getBoolean("dades.puntsUltimaBasa", false);
            dadesConfig.soundEnabled = prefs.getBoolean("dades.so", false);
            dadesConfig.colorIndex = prefs.getInteger("dades.delayBase", 0);
            dadesConfig.sizeIndex = prefs.getInteger("dades.variant", 0);
            dadesConfig.language = prefs.getString("dades.idioma", "");
            dadesConfig.brightness = prefs.getFloat("dades.zoom", 0);
            dadesConfig.vibrationEnabled = prefs.getBoolean("dades.partidesFormatNou", false);
            // Unlike the other keys, these fall back to null, so when the marker is set but these
            // keys are missing, userName and versionName become null.
            dadesConfig.userName = prefs.getString("dades.fileAvatar", null);
            dadesConfig.versionName = prefs.getString("dades.UUIDAvatar", null);
            dadesConfig.nivellStar1 = prefs.getInteger("dades.nivellStar", 0);
            dadesConfig.nivellExit = prefs.getInteger("dades.nivellExit", 0);
        }
        Gdx.app.log("configRecuperar", "final");
        return dadesConfig;
    }

    // específics de marca de partida guardada

    // canviar la marca a false
    public void clearSavedFlag(){
        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);
        // Only the flag is cleared and the files stay on disk, but hasSavedPartida now returns
        // false because it needs both conditions.
        prefs.putBoolean(SAVED_FLAG_KEY, false);
        prefs.flush();
    }

    // esborrem estadístiques; si hi ha partida guardada, posem 1 a parJug
    public void clearStats(){
        // Resets every statistic to defaults, setting parJug to 1 when a saved game exists, e.g.
        // with the flag set and the file present the stored parJug becomes 1, otherwise it gets
        // the StatsDades default.
        if (hasSavedPartida()) {
            StatsDades stats = new StatsDades();
            stats.parJug = 1;
            saveStats(stats);
        } else {
            saveStats(new StatsDades());
        }
        Gdx.app.log("esborrarStats", "final");
    }

    // diu si hi ha o no partida guardada
    public boolean hasSavedPartida(){
        String prefName = "BUTICARD";
        Preferences prefs = Gdx.app.getPreferences(prefName);
        boolean hihaPartidaGuardada = prefs.getBoolean(SAVED_FLAG_KEY,false);
        // també ha d'existir el fitxer de partida desada
        if (hihaPartidaGuardada && persistence.hasSavedPartida()) {
            hihaPartidaGuardada = true;
        } else {
            hihaPartidaGuardada = false;
        }
        Gdx.app.log("siHiHaPartidaGuardada", "resposta: " + hihaPartidaGuardada);
        return hihaPartidaGuardada;
    }
}
