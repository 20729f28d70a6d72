package com.selrara.fiinote.leftmenu;

import android.view.View;

final class TodoClickListener implements View.OnClickListener
{
    final SearchPanel panel;

    TodoClickListener(SearchPanel panel){
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        boolean set = !panel.todoButton.isSelected();
        panel.setTodoMode(set);
    }
}
