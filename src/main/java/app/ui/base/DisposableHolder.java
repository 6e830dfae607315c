package app.ui.base;

import e.a.k.b;

/**
 * Fixed slots of disposables. Indices must be below the size given to the constructor.
 */
public class DisposableHolder
{
	public final b[] slots;

	public DisposableHolder(int size)
	{
		this.slots = new b[size];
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

	/**
	 * Any disposable already in the slot is disposed before it is replaced.
	 */
	public void set(int index, b observer)
	{
		dispose2(index);
		slots[index] = observer;
	}
}
