/*
 * Pairs each game actor with a lifecycle handler of the one kind selected by the static
 * Config.type, paints the actors, and on each update calls a handler method chosen by that
 * handler's state. The static finishedCount is shared across instances and compared against the
 * handler count to detect completion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemUpdater
{
	public GameActor[] items;
	private LifecycleListener[] handlers;
	public static Integer finishedCount;
	
	public ItemUpdater(GameActor[] items, GameScene scene, Config config)
	{
		this.items = items;
		
		finishedCount = null;
		// The shared counter is zeroed on every construction.
		finishedCount = new Integer(0);
		
		handlers = new LifecycleListener[items.length];
		
		for(int i = 0; i < this.items.length; i++)
		{
			// pick the behaviour for each item from the configured type
			switch(Config.type)
			{
				case 0: handlers[i] = new TimedAttackAi(scene, this.items[i]);
					break;
					
				case 1: handlers[i] = new PlayerController(scene, this.items[i]);
					break;
					
				case 2: handlers[i] = new CornerAi(scene, this.items[i]);
					break;
					
				case 3: handlers[i] = new ZigzagAi(scene, this.items[i]);
				break;
				
				case 4: handlers[i] = new SwoopEnemy(scene, this.items[i]);
				break;
				
				case 5: handlers[i] = new LinearEnemy(scene, this.items[i]);
				break;
			}
			
			handlers[i].setState(i);
		}
	}
	
	public final void render(Graphics g)
	{
		if(items != null)
		{
			// Iterates backwards, so items[0] is painted last and appears over the rest.
			for(int i = items.length - 1; i >= 0; i--)
			{
				if(items[i] != null)
				{
					items[i].paintActor(g);
				}
			}
		}
	}
	
	public final boolean updateAll()
	{
		for(int i = 0; i < handlers.length; i++)
		{
			// States other than 1, 2 and 3 call nothing.
			switch(handlers[i].getState())
			{
				case 1: handlers[i].onStart();
					break;
					
				case 2: handlers[i].onStop();
					break;
					
				case 3: handlers[i].onPause();
					break;
			}
			
			// all handlers have reported completion
			if(finishedCount.intValue() == handlers.length)
			{
				// This check runs inside the loop, so a match returns before later handlers in
				// this pass are dispatched, after zeroing the counter.
				finishedCount = new Integer(0);
				return true;
			}
		}
		
		return false;
	}
}
