package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;

/**
 * Runs on the scheduler and stores the premium for this ration's nid in its adapter.
 */
class PremiumAdapter$FetchPremiumRunnable implements Runnable {
		private PremiumAdapter premiumAdapter;
		public PremiumAdapter$FetchPremiumRunnable(PremiumAdapter premiumAdapter) {
			this.premiumAdapter = premiumAdapter;
		}
		@Override
		public void run() {
			AlveLinLayout alveLinLayout = (AlveLinLayout) premiumAdapter.alveLinLayoutReference
					.get();
			if (alveLinLayout == null) {
				return;
			}
			premiumAdapter.premium = alveLinLayout.alveLinManager.getPremium(premiumAdapter.ration.nid);
			
			if (premiumAdapter.premium == null) {
				// When premiumFirst is 1, a missing premium calls setPremium(false) and rotates at
				// once. Otherwise the layout rolls over.
				if (alveLinLayout.extra.premiumFirst == 1) {
					alveLinLayout.alveLinManager.setPremium(false);
					alveLinLayout.rotateThreadedNow();
				} else {
					alveLinLayout.rollover();
				}			
			} else {
				alveLinLayout.handler.post(new PremiumAdapter$DisplayPremiumRunnable(premiumAdapter));
			}
		}
	}
