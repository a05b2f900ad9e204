/*
 * Lists AppData entries by name, with a checkbox that is checked only when the entry's appboxid
 * equals that of the logged-in user's current application. getItemViewType splits rows by the
 * iscreater flag, but getView inflates the same item_my_app layout for both types.
 */
package com.fentelin.organ.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.AppData;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.adapter.LSGBaseAdapter;

import java.util.List;

/**我的园地戏adapter
 * @ClassName: MyAppAdapter
 */
public class MyAppAdapter extends LSGBaseAdapter<AppData> {
  public MyAppAdapter(Context context, List<AppData> datas) {
    super(context, datas);
  }

  @Override
  public int getViewTypeCount() {
    // BaseAdapter needs every view type to lie in 0 up to this count minus one, and 3 keeps the
    // types 1 and 2 returned below within that range.
    return 3;
  }

  /**
   * 如果当前位置是我创建的园地
   */
  @Override
  public int getItemViewType(int position) {
    AppData appData = getItem(position);
    // An iscreater value of 1 gives type 2, and any other value, such as 0, gives type 1.
    if(appData.iscreater != 1){
      return 1;
    }else{
      return 2;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MyAppViewHolder viewHolder = null;
    if (convertView == null) {
      viewHolder = new MyAppViewHolder();
      // Inflated with a null root, so the row gets default layout params rather than those of the
      // parent.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_my_app, null);
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
      viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (MyAppViewHolder) convertView.getTag();
    }

    AppData item = getItem(position);
    // The current application is read again from AccountManager on every bind, so a change of
    // application shows once the list is redrawn.
    if(item.appboxid == AccountManager.getLoginResponse().getUserInfo().getCurrentApplication().appboxid){
      viewHolder.selectCheckBox.setChecked(true);
    }else{
      viewHolder.selectCheckBox.setChecked(false);
    }
    viewHolder.nameText.setText(item.appname);
    return convertView;
  }

  class MyAppViewHolder {
    public TextView nameText;
    public CheckBox selectCheckBox;
  }
}
