/*
 * A tap on a FlowLayout tag switches the panel to the "##notes/" category for that item's path,
 * with the same flags AllNotesClick uses.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.alarm2.Item;

final class FlowItemClick implements View.OnClickListener {

  final FlowLayout owner;

  final Item item;

  FlowItemClick(FlowLayout owner, Item item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public void onClick(View view) {
    owner.owner.setCategory("##notes/" + item.path, false, true, 120);
  }

}
