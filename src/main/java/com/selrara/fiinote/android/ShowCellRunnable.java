/*
 * Starts a cell's radius animation. It reads cellRadiusFrom, cellRadiusTo and cellAnimation from
 * the view when run() executes, not when it is constructed.
 */
package com.selrara.fiinote.android;

final class ShowCellRunnable implements Runnable
{
	final LockPatternViewEx view;
	final CellState cell;
	ShowCellRunnable(LockPatternViewEx view,CellState cell)
	{
		this.view=view;
		this.cell=cell;
	}
	@Override
	public final void run()
	{
		view.startCellRadiusAnimation(view.cellRadiusFrom, view.cellRadiusTo, view.cellAnimation, cell);
	}
}
