package vn.veldetra.qlvbdh;

/**
 * Shows the document at the "linkurl" extra: the web viewer of ViewActivity_kiso, which reads the same extra.
 */
public class ViewActivity extends ViewActivity_kiso {
}
