// Stand-in for org.dcm4che3.data.Sequence (dcm4che3 is not served on Maven Central): the items of
// a sequence element, in order.
package org.dcm4che3.data;

import java.util.ArrayList;

public class Sequence extends ArrayList<Attributes> {

    Sequence() {
    }
}
