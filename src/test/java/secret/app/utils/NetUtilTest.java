/*
 * Checks that NetUtil.retrieveInputStream returns an entity's whole body as a string, including an
 * empty body and a one-character one.
 */
package secret.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetUtilTest {

	@Test
	public void emptyOrOneCharBodyIsReadWhole() throws Exception {
		assertEquals("", NetUtil.retrieveInputStream(new StringEntity("")));
		assertEquals("1", NetUtil.retrieveInputStream(new StringEntity("1")));
	}
}
