/*
 * Each run updates the painter, printing any throwable, then repaints just its dirty rectangle.
 */
package app.ui;

class CanvasTickTask implements Runnable
{
  private final AppCanvas.Painter component;
  private final AppCanvas callback;
  	
	CanvasTickTask(AppCanvas.Painter comp, AppCanvas callback)
	{
    super();
    this.component=comp;
    this.callback=callback;
	}
		
  @Override
  public void run()
	{
		try
		{
       component.update();
		} catch(Throwable t){
      t.printStackTrace();
    }
		if (component.dirty!=null) {
      component.canvas.repaint(component.dirty.getX(),component.dirty.getY(),component.dirty.getWidth(),component.dirty.getHeight());
      // Reset so a tick repaints nothing unless update marks a new region.
      component.dirty = null;
    }
  }
}
