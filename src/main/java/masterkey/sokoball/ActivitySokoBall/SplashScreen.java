/*
 * Runs the slow startup loading off the UI thread while the splash animation plays. It initialises
 * sounds and graphics, keeps the splash up for at least one second, then calls
 * SokoBall.iniciarSokoBall back on the UI thread.
 */
package masterkey.sokoball.ActivitySokoBall;

import android.os.AsyncTask;

import masterkey.sokoball.Graphics.Factory;
import masterkey.sokoball.Sonidos;

class SplashScreen extends AsyncTask<SokoBall, Void, Boolean> {
	
	SokoBall sokoball;

	SplashScreen(SokoBall sokoball) {
		this.sokoball = sokoball;
	}

	
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(SokoBall... params) {
    	// Start time for the one-second minimum. The loop below spins rather than sleeps.
    	long tiempoDeInicio = System.currentTimeMillis();
    	Sonidos.inicializar(sokoball);
		Factory.inicializar(sokoball.getApplicationContext());
        
    	while (System.currentTimeMillis() - tiempoDeInicio < 1000L){};
    	    	
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        sokoball.iniciarSokoBall();
    }
}
