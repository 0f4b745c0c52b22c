package pos.symatechlabs.com.spos;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** J2: a store registers and its owner signs in at the PIN pad. */
public class RegistrationTest extends AppTest {

    @Test
    public void registeredOwnerSignsIn() {
        MainActivity pad = registerStore("owner@example.com", "4321");
        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(pad, "4321");
        assertTrue(!pos.isFinishing());
    }
}
