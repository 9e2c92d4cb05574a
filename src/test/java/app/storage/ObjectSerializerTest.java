/*
 * Checks that ObjectSerializer's text turns back into an equal login record, field by field. It
 * also checks that deserialize throws on text that serialize did not produce.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.Base64Coder;
import com.ralleria.buticard.login.DadesLogin;

import org.junit.Test;

public class ObjectSerializerTest {

    @Test
    public void givesBackTheLoginItStored() throws Exception {
        DadesLogin login = new DadesLogin();
        login.Mail("anna@example.com");
        login.Nom("Anna");
        login.PROVIDER("google");
        login.setStatus(DadesLogin.LoginStatus.Logined);

        // The record goes to a String and straight back, with no preferences in between.
        DadesLogin back = (DadesLogin) ObjectSerializer.deserialize(ObjectSerializer.serialize(login));

        assertEquals("anna@example.com", back.Mail());
        assertEquals("Anna", back.Nom());
        assertEquals("google", back.PROVIDER());
        assertEquals(DadesLogin.LoginStatus.Logined, back.getStatus());
    }

    /** The callers catch any Exception and fall back to no saved data. */
    @Test
    public void aBrokenStringFailsWithAnException() throws Exception {
        String stored = ObjectSerializer.serialize(new DadesLogin());
        // There are three bad inputs. The first is real output cut to half its length, rounded
        // down to a multiple of 4 so it still has a Base64 shape; for example, 100 characters give
        // 100/2/4*4 = 48. The second is not Base64, and the third is valid Base64 of bytes that
        // hold no serialized object.
        String[] broken = {stored.substring(0, stored.length() / 2 / 4 * 4), "not Base64 at all!",
                new String(Base64Coder.encode("plain text".getBytes("UTF-8")))};
        for (String text : broken) {
            try {
                ObjectSerializer.deserialize(text);
                // fail throws an AssertionError, which is an Error and not an Exception, so the
                // catch below never hides it.
                fail("read back from " + text);
            } catch (Exception expected) {
                // what PartidaPersistence and LoginStore catch
            }
        }
    }
}
