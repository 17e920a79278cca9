/*
 * Holds three int counters (calls, sessions and devices) starting at zero. The inc methods add one
 * under the instance lock, while the getters and setters read and overwrite the fields without
 * synchronizing.
 */
package it.shiny.appAnalytics;

public class VisitCounter {

		//Statistical module
		private int totCalls = 0;
		private int totSessions = 0;
		private int totDevices = 0;
	
		public int getTotSessions(){		
			return (totSessions);
		}
		
		public int getTotCalls(){		
			return (totCalls);
		}
		
		public int getTotDevices(){		
			return (totDevices);
		}
		
		public void setTotSessions(int totSessions){		
			this.totSessions=totSessions;
		}
		
		public void setTotCalls(int totCalls){		
			this.totCalls=totCalls;
		}
		
		public void setTotDevices(int totDevices){		
			this.totDevices=totDevices;
		}
		
		public synchronized void incTotSessions(){		
			totSessions+=1;
		}
		
		public synchronized void incTotCalls(){	
			totCalls+=1;
		}
		
		public synchronized void incTotDevices(){		
			totDevices+=1;
		}	
}
