/*
 * Stores game data and per-object data as files in libGDX local storage under the .a2d-model
 * directory, each file holding the Base64 text from ObjectSerializer despite its .json extension.
 * The game file has a fixed name, while object files are named partida_ followed by the caller's
 * name and .json. The load methods return null rather than throwing when a file is missing or
 * cannot be read back.
 */
package app.storage;

import com.ralleria.buticard.ButiModelInstance;
import com.ralleria.buticard.screens.PartidaScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;


public class PartidaPersistence {

    private  static String TAG = "DataPObject";

    // guarda i recupera l'estat de la partida en fitxers locals (objectes serialitzats)

    public boolean hasSavedPartida(){
        // Checks only that the game file exists, not that its contents deserialize.
        FileHandle fileHandle = Gdx.files.local(".a2d-model/partida-v1." + "json");
        return fileHandle.exists();
    }

    protected void persistPartida(PartidaScreen.PartidaScreenDades dadesPartida) {
        Gdx.app.log(TAG, "Persisting dadesPartida");
        FileHandle fileH = Gdx.files.local(".a2d-model/partida-v1." + "json");
        Gdx.app.log("persist",".a2d-model/partida-v1." + "json");
        String lstr = null;
        try {
            lstr = ObjectSerializer.serialize(dadesPartida);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        // With append set to false, every writeString replaces the whole file, so after the second
        // write below only that content remains.
        fileH.writeString(lstr, false);
        Gdx.app.log("persist","writeString");
        try {
            fileH.writeString(ObjectSerializer.serialize(dadesPartida), false);
        } catch (IOException e) {
            e.printStackTrace();
            Gdx.app.log("persist","e.printStackTrace();");
        }
    }

    protected void persistModelInstance(ButiModelInstance.ButiModelInstanceDades dadesObjecte, String nomObjecte){
        // The name must be the same string later passed to loadModelInstance, or the file will not
        // be found.
        FileHandle fileH = Gdx.files.local(".a2d-model/partida" + "_" + nomObjecte + ".json");
        String lstr = null;
        try {
            lstr = ObjectSerializer.serialize(dadesObjecte);
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        fileH.writeString(lstr, false);
    }

    public ButiModelInstance.ButiModelInstanceDades loadModelInstance(String nomObjecte) {
        FileHandle fileH = Gdx.files.local(".a2d-model/partida" + "_" + nomObjecte + ".json");
        boolean existeix = fileH.exists();
        ButiModelInstance.ButiModelInstanceDades dadesObjecte = null;
        if (existeix) {
            try {
                // Any exception here, whether from reading, Base64 decoding, deserialization or
                // the cast, is logged and leaves the result null.
                dadesObjecte = (ButiModelInstance.ButiModelInstanceDades) ObjectSerializer.deserialize(fileH.readString());
            } catch (Exception e) {
                Gdx.app.error(TAG, "Unable to parse existing dadesPartida data file", e);
            }
        }

        return dadesObjecte;
    }

    public PartidaScreen.PartidaScreenDades loadPartida(){
        Gdx.app.log(TAG, "Retrieving dadesPartida");
        FileHandle fileH = Gdx.files.local(".a2d-model/partida-v1." + "json");
        boolean existeix = fileH.exists();
        PartidaScreen.PartidaScreenDades dadesPartida = null;
        // A missing file skips loading and returns null, as does a failed parse.
        if(existeix) {
            try {
                // per deserialitzar
                dadesPartida = (PartidaScreen.PartidaScreenDades) ObjectSerializer.deserialize(fileH.readString());
            } catch (Exception e) {
                Gdx.app.error(TAG, "Unable to parse existing dadesPartida data file", e);
            }
        }

        return dadesPartida;
    }
}
