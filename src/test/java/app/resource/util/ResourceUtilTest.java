/*
 * Checks that SimpleResource hands back the very object it wraps and reports that object's runtime
 * class, StringBuilder, not the declared CharSequence, and that the identity transformation
 * returns the resource it is given.
 */
package app.resource.util;

import static org.junit.Assert.*;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;

public class ResourceUtilTest {

    @Test
    public void simpleResourceHoldsItsValueAndIdentityTransformationKeepsIt() {
        StringBuilder value = new StringBuilder("v");
        Resource<CharSequence> resource = new SimpleResource<CharSequence>(value);
        assertSame(value, resource.get());
        assertEquals(StringBuilder.class, resource.getResourceClass());

        IdentityTransformation<CharSequence> identity = IdentityTransformation.getInstance();
        assertSame(resource, identity.transform(null, resource, 10, 20));
    }
}
