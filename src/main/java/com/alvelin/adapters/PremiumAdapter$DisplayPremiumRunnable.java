package com.alvelin.adapters;

/**
 * Posted to the layout's handler so that displayPremium builds its views on that handler's thread.
 */
class PremiumAdapter$DisplayPremiumRunnable implements Runnable {
		private PremiumAdapter premiumAdapter;
		public PremiumAdapter$DisplayPremiumRunnable(PremiumAdapter premiumAdapter) {
			this.premiumAdapter = premiumAdapter;
		}
		@Override
		public void run() {
			premiumAdapter.displayPremium();
		}
	};
