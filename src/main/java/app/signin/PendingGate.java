package app.signin;

/**
 * Holds tasks waiting on the manager and registers itself with the device manager on construction.
 */
public final class PendingGate extends m1_2
{
	public final t.d_2<a_2<?>> pendingTasks;

	public final e_2 manager;

	public PendingGate(h_2 deviceManager, e_2 apiManager)
	{
		super(deviceManager);
		// Read only so that d8.e_2 gets initialized.
		Object unused = d8.e_2.c;

		pendingTasks = new t.d_2<>();
		manager = apiManager;

		// Registration comes last so callbacks never see unset fields.
		deviceManager.f(this);
	}

	@Override
	public final void d()
	{
		if (!pendingTasks.isEmpty())
			manager.a(this);
	}

	@Override
	public final void f()
	{
		k = true;
		// Flag is set before handing off, so the manager sees an active gate.
		if (!pendingTasks.isEmpty())
			manager.a(PendingGate.this);
	}

	@Override
	public final void g()
	{
		k = false;

		// Detach the manager's state only while it still belongs to this gate.
		synchronized (e_2.M)
		{
			// Clearing is skipped when another gate has since taken the manager over.
			if (manager.F == this)
			{
				manager.F = null;
				manager.G.clear();
			}
		}
	}
}
