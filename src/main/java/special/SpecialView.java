package special;

/** Marks the viewers that are special views (the PW panes, which also answer isSpecialView()). */
public interface SpecialView {
}
