/*
 * Runs a task repeatedly on one background Worker thread, after an initial wait, pausing a period
 * either before or after each run. The worker holds its own monitor for its whole run and releases
 * it only inside wait, which is when start and stop can take that lock to interrupt or wake it.
 */
package app.ui;

public class PeriodicTimer {
  private Thread worker=null;
	private boolean running=false;
	private Runnable task;
	private int waitMillis;
	private int periodMillis;
	private boolean waitAfterTask;

  /**
   * Create new instance with initial wait time, period and whether
   * to wait after the task instead of before it.
   */
	public PeriodicTimer(Runnable task,int wait,int millis,boolean waitAfterTask) {
		// A zero or negative period is refused; the initial wait may be any value.
		if (task==null || millis<=0) {
			throw new IllegalArgumentException("invalid");
		}
		this.task=task;
		this.waitMillis=wait;
		this.periodMillis=millis;
		this.waitAfterTask=waitAfterTask;
	}
	
	public PeriodicTimer(Runnable task,int millis) {
		this(task,0,millis,false);
	}
	
	public PeriodicTimer(Runnable task,int wait,int millis) {
		this(task,wait,millis,false);
	}
	
	public void setRunning(boolean running) {
		if (running) {
			start();
		} else {
			stop();
		}
	}
	
	public void start() {
    if (this.worker==null) {
      worker=new Worker(this);
	    // Holding the lock keeps the new thread blocked at the top of run until running is set.
	    synchronized(worker) {
        this.running=true;
		    worker.start();
      }
		} else {
			synchronized(worker) {
        worker.interrupt();
			}
		}
	}
	
	public void stop() {
		if (worker!=null) {
      synchronized(worker) {
        running=false;
        worker.notify();
			  // Clearing worker also ends the loop, whose guard checks worker==this, and lets a
			  // later start create a fresh worker.
			  worker=null;
      }
		}
	}

	static class Worker extends Thread
	{
		private final PeriodicTimer outer;
		Worker(PeriodicTimer timer) {
			this.outer=timer;
		}
		@Override
		public void run() {
			synchronized(this)
			{	
					// With wait 500, period 200 and the wait before the task, this waits 300 and
					// the loop adds 200, putting the first run at about 500.
					long t=(outer.waitMillis-(outer.waitAfterTask?0:outer.periodMillis));
					if (t>0)
					{
						try
						{
							wait(t);
						}catch(Exception e){}
					}
				while (outer.running && outer.worker==this)
				{
					try
					{
						if (outer.running && !outer.waitAfterTask) {
              wait(outer.periodMillis);
            }
						if (outer.running) {
              outer.task.run();
            }
						if (outer.running && outer.waitAfterTask) {
              wait(outer.periodMillis);
              }
					} catch(InterruptedException e) {};
				}
				if (outer.worker==this) {
					outer.worker=null;
				}
			}
		}
	}
}
