package com.alvelin.adapters;

/**
 * Posted to the layout's handler so that displayExchange builds its views on that handler's
 * thread.
 */
class ExchangeAdapter$DisplayExchangeRunnable implements Runnable {

	   private ExchangeAdapter exchangeAdapter;

	public ExchangeAdapter$DisplayExchangeRunnable(ExchangeAdapter exchangeAdapter) {
			this.exchangeAdapter = exchangeAdapter;
		}

		@Override
		public void run() {
			exchangeAdapter.displayExchange();
		}
	}
