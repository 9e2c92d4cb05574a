/*
 * Converts a Serializable object to Base64 text through standard Java serialization and back
 * again, so objects can be kept in stores that hold only text.
 */
package app.storage;

import com.badlogic.gdx.utils.Base64Coder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialitza objectes a text Base64 i els deserialitza des d'aquest text.
 */
public abstract class ObjectSerializer {

    /**
     * Serializa un objecte
     * @param obj              Objecte a serialitzar
     * @return                 Objecte serialitzat
     * @throws IOException
     */
    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // Closing before toByteArray flushes the object stream's buffered data; reading the bytes
        // earlier could yield an incomplete stream.
        oos.close();
        return new String(Base64Coder.encode(baos.toByteArray()));
    }

    /**
     * Deserialitza un objecte
     * @param str             Objecte serialitzat
     * @return                Objecte deserialitzat
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        byte[] data = Base64Coder.decode(str);
        // The stream header is read in this constructor, so bytes that are not Java serialization
        // output fail here with an IOException.
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        // Throws ClassNotFoundException if the stored class cannot be loaded; the caller must cast
        // the returned object.
        Object o = ois.readObject();
        ois.close();
        return o;
    }
}
