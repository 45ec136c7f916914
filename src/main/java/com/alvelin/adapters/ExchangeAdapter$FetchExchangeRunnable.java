package com.alvelin.adapters;

import com.alvelin.AlveLinLayout;

/**
 * Runs on the scheduler and stores the exchange for this ration's nid in its adapter.
 */
class ExchangeAdapter$FetchExchangeRunnable implements Runnable {
		private ExchangeAdapter exchangeAdapter;

		public ExchangeAdapter$FetchExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}

		@Override
		public void run() {
			AlveLinLayout alveLinLayout = (AlveLinLayout) exchangeAdapter.alveLinLayoutReference
					.get();
			if (alveLinLayout == null) {
				return;
			}
			exchangeAdapter.exchange = alveLinLayout.alveLinManager.getExchange(exchangeAdapter.ration.nid);
			
			// With no exchange, the layout rolls over. Otherwise, display is handed to the
			// handler.
			if (exchangeAdapter.exchange == null) {
				alveLinLayout.rollover();
			} else {
				alveLinLayout.handler.post(new ExchangeAdapter$DisplayExchangeRunnable(exchangeAdapter));
			}
		}
	}
