/*
 * A PageDialog built from the saving_dialog layout for a given page; it adds nothing but the
 * layout, so showing and dismissing are PageDialog's.
 */
package loading;

import com.ixtafen.paperone.R;
import com.selvinor.page.PageActivity;
import com.selvinor.page.dialog.PageDialog;

/**
 * The "saving" notice over the drawing page while the picture is written (PageDialog's window
 * holds back touches until the save dismisses it).
 */
public class SavingDialog extends PageDialog {

    public SavingDialog(PageActivity page) {
        super(page, R.layout.saving_dialog);
    }
}
