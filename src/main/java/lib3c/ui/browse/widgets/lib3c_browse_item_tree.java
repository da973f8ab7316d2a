/*
 * Browse row for a folder-tree entry; setFolderInfo stores the AbstractBase folder info as the
 * view's tag.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;

import app.core.AbstractBase;

public class lib3c_browse_item_tree extends lib3c_browse_item {
    public lib3c_browse_item_tree(Context context) {
        super(context);
    }

    public lib3c_browse_item_tree(Context context, AttributeSet attrs)  {
        super(context, attrs);
    }
    
    public void setFolderInfo(AbstractBase fi) {
    	setTag(fi);
    	throw null;
    }
}
