/*
 * Keeps a fixed number of indexed Disposable slots. Setting a slot disposes its previous occupant,
 * and disposeAll empties every slot; an index outside 0..size-1 throws.
 */
package app.ui.base;

import io.reactivex.disposables.Disposable;

public class DisposableHolder
{
	public final Disposable[] slots;

	public DisposableHolder(int size)
	{
		this.slots = new Disposable[size];
	}

	public void disposeAll()
	{
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null)
			{
				slots[i].dispose();
				slots[i] = null;
			}
		}
	}

	public void dispose2(int index)
	{
		if (slots[index] != null)
		{
			slots[index].dispose();
			slots[index] = null;
		}
	}

	public boolean isFree(int index)
	{
		return slots[index] == null;
	}

	public void set(int index, Disposable observer)
	{
		dispose2(index);
		slots[index] = observer;
	}
}
