/*
 * One shared frame history; snapshot creation appends frames, keeping at most 100.
 */
package app.curl;

import java.util.ArrayList;

public final class PageHistory {

    public final ArrayList<PageSnapshot.Frame> frames = new ArrayList<>();

    public static final PageHistory instance = new PageHistory();
}
