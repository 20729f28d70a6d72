/*
 * A long press on a tag stores its "##notes/" key as the panel's extraKey and opens the context
 * menu on categoryMask. Unlike the notebook long press, it calls neither LinkStore nor
 * setCategory.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.alarm2.Item;

final class FlowItemLongClick implements View.OnLongClickListener {

  final FlowLayout flow;

  final Item item;

  FlowItemLongClick(FlowLayout flow, Item item) {
    this.flow = flow;
    this.item = item;
  }

  @Override
  public boolean onLongClick(View view) {
    flow.owner.extraKey = "##notes/" + item.path;
    flow.owner.activity.openContextMenu(flow.owner.categoryMask);
    return true;
  }
}
