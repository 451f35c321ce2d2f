/*
 * Runs one playable level on a SurfaceView. ThreadPanel repeats updatePhysics and then draw while
 * holding the surface holder's lock, and onTouchEvent takes that same lock, so input is never
 * handled in the middle of a frame. Touches go to the drop-down Menu, then to the text layer, then
 * to either the end screen or the gesture detector; single taps are queued in TouchMemory and
 * turned into ball moves by onTapUp on a later frame. Each frame also resolves pushes between
 * sprites, runs activity checks and moves the Scroll offset, and when the level is won or out of
 * taps it creates an ActivityFinPantalla that later calls exit. startPantalla must run before the
 * first frame, because the frame code reads graficos, stats, texto and scroll.
 */
package masterkey.sokoball.ActivityNewGame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import masterkey.sokoball.ActivityInAppBilling.ActivityInAppBilling;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.ActivityStartEditor.ActivityEditorV2;
import masterkey.sokoball.ActivityViewThumbs.ViewThumbs;
import masterkey.sokoball.ActivityViewThumbs.World;
import masterkey.sokoball.Common.BitmapEffects;
import masterkey.sokoball.Common.CustomDialog;
import masterkey.sokoball.Common.I;
import masterkey.sokoball.Common.MenuDesplegable;
import masterkey.sokoball.Common.Performance;
import masterkey.sokoball.Common.SpriteHandler;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.Graphics.GraficoBall;
import masterkey.sokoball.Graphics.GraficoSokoBall;
import masterkey.sokoball.Graphics.GraficosHandler;
import masterkey.sokoball.R;
import masterkey.sokoball.Solucionador.Solucionador;
import masterkey.sokoball.SolucionadorV2.ItinerarioV3;
import masterkey.sokoball.SolucionadorV3.MultiSkeleton;
import masterkey.sokoball.Sonidos;
import masterkey.sokoball.StarsSpace.StarsSpace;
import masterkey.sokoball.Texto.Bocadillo;
import masterkey.sokoball.Texto.Texto;

public class PanelV2 extends SurfaceView implements SurfaceHolder.Callback
{
  /**
   * Static, so it can be raised without a panel reference; checkStatusPantalla shows the notice
   * once and clears it, and prepararPantallaFase1 clears it at each level start.
   */
  public static boolean sokoballsRemovedFlag = false;
  private Bocadillo bocSolucionador;
  /**
   * Set when a queued tap feeds orders to the solver; it stays set across frames until the current
   * ball moves, and then that move is recorded and counted once.
   */
  private boolean solucionadorTap = false;
  /**
   * Set whenever setDestinyToBall picks a direction, even when no cell is free; updatePhysics then
   * either counts the tap or drops the touch record, and clears the flag.
   */
  private boolean tapFlag = false;
  protected ThreadPanel thread;
  private GestureDetector detectorTouch;
  private StarsSpace space;
  protected Texto texto;
  private Activity context;
  private ActivityFinPantalla finPantalla;
  private TouchMemory touchMemory;
  private long startPlayingTime;
  public Screen screen;
  public Solucionador solucionador;
  public GraficosHandler graficos;
  private Scroll scroll;
  protected Menu menu;
  protected StatsPantalla stats;
  
  /**
   * The thread built here is never started: startThread only starts a thread when the current one
   * has _run false, and it replaces it with a new ThreadPanel before starting it.
   */
  public PanelV2(Activity context)
  {
    super(context);
    this.context = context;
    getHolder().addCallback(this);
    this.thread = new ThreadPanel(this);
    detectorTouch = new GestureDetector(context, new GestureListener());
    
    space = new StarsSpace(context); 
    
    menu = new Menu(CustomDialog.getMenuItem(context, context.getResources().getString(R.string.menu_panel_menu)),this);
    int hor = context.getResources().getDimensionPixelSize(R.dimen.PANEL_MARGIN_HOR);
    int ver = context.getResources().getDimensionPixelSize(R.dimen.PANEL_MARGIN_VER);
    menu.setCoords(hor, ver);
  }

  public void setContext(NewGame context) {
    this.context = context;
  }

  public void startPantalla(Screen screen) {
    this.screen = screen;
    prepararPantallaFase1();
    this.startPlayingTime = System.currentTimeMillis();
  }

  /**
   * graficos must exist before prepararPantallaFase2, which centres it and builds Scroll from its
   * bounds. texto is created only after that call, so on the first start the rotation step in
   * phase 2 is skipped. stats is the screen's own object, reset for the new attempt.
   */
  protected void prepararPantallaFase1() {
    this.graficos = new GraficosHandler(this.screen.getGraficos());
    this.graficos.aplicarMascaras();
    this.graficos.getSuelo();
    this.menu.checkTipoSolution();
    prepararPantallaFase2();

    this.finPantalla = null;

    this.touchMemory = new TouchMemory();
    Performance.initTimingElements();

    this.texto = new Texto(this.context);
    this.texto.prepararPantalla(this.screen, this.graficos);

    this.solucionador = new Solucionador(this);
    this.bocSolucionador = null;
    sokoballsRemovedFlag = false;

    this.stats = this.screen.statsPantalla;
    this.stats.reset();
  }

  /**
   * Also builds a fresh Scroll, so any manual or automatic offset returns to zero.
   */
  public void prepararPantallaFase2() {
    this.space.createStars();
    this.graficos.centrar();
    if (this.texto != null) {
      this.texto.giraPantalla();
    }
    this.scroll = new Scroll(this.graficos);
  }

  /**
   * Toggles the solver. Before enabling, the banner is created if needed, so solucionEncontrada
   * and sinSolucion can later use it without a null check.
   */
  public void startStopSolucionador(final boolean v2)
  {
    if (this.solucionador.isEnabled()) {
      stopSolucionador();
    }
    else {
      initBocSol(v2);
      this.solucionador.enable(v2);
    }
  }

  public void stopSolucionador() {
    if (this.bocSolucionador != null) {
      this.bocSolucionador.disable();
    }
    this.solucionador.disable();
  }

  /**
   * In the developer build, the solver's turn count becomes the level's default tap count, but
   * only when it is not -1 and the player has not tapped yet.
   */
  public void solucionEncontrada() {
    if (SokoBall.version == SokoBall.Version.DEVELOPER) {
      int turno = this.solucionador.getTurnos();
      if ((turno != -1) && (this.screen.statsPantalla.getTaps() == 0)) {
        this.screen.statsPantalla.defaultTaps = turno;
      }
    }
    this.bocSolucionador.setContentView(this.texto.getCustomView(this.context.getString(R.string.boc_solucionador_modo_auto)));
  }

  /**
   * Touching the banner calls startStopSolucionador again with the same v2, which turns the
   * running solver off.
   */
  public void initBocSol(final boolean v2) {
    if (this.bocSolucionador == null) this.bocSolucionador = this.texto.getSolutionBanner();

    this.bocSolucionador.setContentView(this.texto.getCustomView(this.context.getString(R.string.boc_solucionador_start)));
    this.bocSolucionador.setOnTouchRunnable(new I.Runnable() {
      public void run() {
        PanelV2.this.startStopSolucionador(v2);
      }
    });
    this.bocSolucionador.enable();
  }

  public void sinSolucion() {
    this.bocSolucionador.disable();
    this.solucionador.disable();
    this.texto.showNoSolutionBanner();
  }

  /**
   * Reached from the render thread through the end screens, so the stats update and finish() are
   * posted to the UI thread instead of running inside the drawing loop.
   */
  public void exit() 
  {
    if (this.solucionador != null)
      this.solucionador.disable();

    post(new Runnable() {
      public void run() {
        if (PanelV2.this.stats.getStatus() != StatsPantalla.Status.SUPERADA) {
          PanelV2.this.pantallaNoSuperada();
        }
        PanelV2.this.context.finish();
      }
    });
  }

  /**
   * Clearing _run lets the old loop end after its current pass and makes startThread build and
   * start a new thread over the freshly prepared level.
   */
  public void replay() {
    pantallaNoSuperada();
    thread.setRunning(false);

    prepararPantallaFase1();

    startThread();
  }

  /**
   * TooManyTouches.ejecutar also calls this method, but it runs inside the constructor before
   * finPantalla is assigned, so the guard does not block that call. It only blocks later calls
   * from replay or exit.
   */
  public void pantallaNoSuperada() {
    // The tap limit's end screen has already counted the level as not passed.
    if (this.finPantalla instanceof ActivityFinPantalla.TooManyTouches) return;
    this.stats.replay();
    if (this.stats.getStatus() != StatsPantalla.Status.SUPERADA)
    {
      if ((this.stats.tapsTotales == 0) && (this.stats.getTaps() > 0)) {
        // The flag is raised only the first time taps are added to a level that had none recorded.
        this.stats.statusChangedFlag = true;
      }
      this.stats.tapsTotales += this.stats.getTaps();
    }
  }

  public void undo()
  {
    // A refused undo and an undo during the end screen both play the error sound instead. The end
    // screen is checked first, so there no undo is spent and no tap given back.
    if ((this.finPantalla != null) || (!this.stats.undo()))
    {
      Sonidos.playSound(Sonidos.SONIDO_HORN);
    }
    else
      synchronized (this.thread) {
        // graficos.undo runs after stats.undo, so it receives the tap count that already reflects
        // the undo.
        this.graficos.undo(this.stats.getTaps());
      }
  }

  /**
   * Each layer's onTouch returning true lets the event go on to the next layer: menu, then text,
   * then the end screen or the gesture detector. Returning true keeps the later events of the
   * gesture coming.
   */
  public boolean onTouchEvent(MotionEvent evento)
  {
    synchronized (getHolder())
    {
      if (this.menu.onTouch(evento))
      {
        if (this.texto.onTouch(evento))
        {
          if (this.finPantalla != null)
            this.finPantalla.touchFinish();
          else {
            this.detectorTouch.onTouchEvent(evento);
          }
        }
      }

      return true;
    }
  }

  private void onLongTap() {
  }

  /**
   * A tap is taken from the queue only while the solver is ready, the current ball has no pending
   * states and taps remain. Taps made while a ball is moving therefore wait, up to TouchMemory's
   * capacity of two, and run once it stops.
   */
  private void onTapUp() {
    if ((this.solucionador.isReady()) && (this.graficos.getCurrentBall().getEstadoActualIndex() == 0) && (this.stats.isTapsLeft()))
    {
      Point p = this.touchMemory.pull();
      if (p != null) {
        if (this.solucionador.isEnabled()) {
          this.graficos.addToque(this.stats.getTaps());
          this.solucionador.insertOrders(this.graficos);
          this.solucionadorTap = true;
        }
        else if (!ballTouched(p.x, p.y)) {
          setDestinyToBall(p.x, p.y);
        }
      }
    }
  }

  private boolean ballTouched(int xTouch, int yTouch)
  {
    for (GraficoBall ball : this.graficos.getManejables())
      if (ball.getBounds().contains(xTouch, yTouch)) {
        this.graficos.setCurrentBall(ball);
        return true;
      }
    return false;
  }
  
  /**
   * The move is horizontal unless the vertical distance is at least twice the horizontal one. For
   * example, dx=30 and dy=50 gives 50 < 60, so the ball moves horizontally. A tap exactly on the
   * centre matches neither branch and does nothing.
   */
  private void setDestinyToBall(int xDestino, int yDestino)
  {
    if (this.graficos.getCurrentBall().getEstadoActualIndex() == 0)
    {
      Rect recorrido = this.graficos.getCurrentBall().getBounds();
      double distanciaX = xDestino - recorrido.centerX();
      double distanciaY = yDestino - recorrido.centerY();
      int numeroOrdenes;
      int interception;
      if (Math.abs(distanciaY) < 2.0 * Math.abs(distanciaX))
      {
        if (distanciaX > 0.0) {
          this.tapFlag = true;
          this.graficos.addToque(this.stats.getTaps());

          // Cells to travel, measured from the ball's edge. With 64 px cells, a tap 100 px beyond
          // the right edge gives round(0.5 + 100/64) = 2.
          numeroOrdenes = (int)Math.round(0.5 + (xDestino - recorrido.right) / Constantes.PIXELS_CELDA);
          // The rect becomes the strip of cells beside the ball in the move's direction, and
          // getInterceptionItems counts what lies in it.
          recorrido.set(recorrido.right, recorrido.top, recorrido.right + numeroOrdenes * Constantes.PIXELS_CELDA, recorrido.bottom);
          interception = this.graficos.getInterceptionItems(recorrido);
          
          // Blocked cells shorten the move. If they cover the whole strip, no state is pushed, the
          // ball does not move, and updatePhysics removes the touch that was already added.
          if (interception < numeroOrdenes) {
            numeroOrdenes -= interception;
            // The move's direction code matches the state pushed onto the stack, here and in the
            // three branches below.
            this.graficos.currentFrame = new ItinerarioV3.Move((byte)0, (byte)GraficoBall.DERECHA, (byte)numeroOrdenes); 
            for (int i = 0; i < numeroOrdenes; i++) {
              this.graficos.getCurrentBall().addEstadoToStack(GraficoBall.DERECHA);
            }
          }
        }
        else if (distanciaX < 0.0) {
          this.tapFlag = true;
          this.graficos.addToque(this.stats.getTaps());

          numeroOrdenes = (int)Math.round(0.5 + (recorrido.left - xDestino) / Constantes.PIXELS_CELDA);
          // The strip ends one pixel before the ball's left edge, so it does not overlap the ball
          // itself. The upward case uses top - 1 in the same way.
          recorrido.set(recorrido.left - numeroOrdenes * Constantes.PIXELS_CELDA, recorrido.top, recorrido.left - 1, recorrido.bottom);
          interception = this.graficos.getInterceptionItems(recorrido);
          
          if (interception < numeroOrdenes) {
            numeroOrdenes -= interception;
            this.graficos.currentFrame = new ItinerarioV3.Move((byte)0, (byte)GraficoBall.IZQUIERDA, (byte)numeroOrdenes); 
            for (int i = 0; i < numeroOrdenes; i++) {
              this.graficos.getCurrentBall().addEstadoToStack(GraficoBall.IZQUIERDA);
            }
          }
        }
      }
      else if (2.0 * Math.abs(distanciaY) > Math.abs(distanciaX)) {
        if (distanciaY > 0.0) {
          this.tapFlag = true;
          this.graficos.addToque(this.stats.getTaps());

          numeroOrdenes = (int)Math.round(0.5 + (yDestino - recorrido.bottom) / Constantes.PIXELS_CELDA);
          recorrido.set(recorrido.left, recorrido.bottom, recorrido.right, recorrido.bottom + numeroOrdenes * Constantes.PIXELS_CELDA);
          interception = this.graficos.getInterceptionItems(recorrido);
          
          if (interception < numeroOrdenes) {
            numeroOrdenes -= interception;
            this.graficos.currentFrame = new ItinerarioV3.Move((byte)0, (byte)GraficoBall.ABAJO, (byte)numeroOrdenes); 
            for (int i = 0; i < numeroOrdenes; i++) {
              this.graficos.getCurrentBall().addEstadoToStack(GraficoBall.ABAJO);
            }
          }
        }
        else if (distanciaY < 0.0) {
          this.tapFlag = true;
          this.graficos.addToque(this.stats.getTaps());

          numeroOrdenes = (int)Math.round(0.5 + (recorrido.top - yDestino) / Constantes.PIXELS_CELDA);
          recorrido.set(recorrido.left, recorrido.top - numeroOrdenes * Constantes.PIXELS_CELDA, recorrido.right, recorrido.top - 1);
          interception = this.graficos.getInterceptionItems(recorrido);
          
          if (interception < numeroOrdenes) {
            numeroOrdenes -= interception;
            this.graficos.currentFrame = new ItinerarioV3.Move((byte)0, (byte)GraficoBall.ARRIBA, (byte)numeroOrdenes); 
            for (int i = 0; i < numeroOrdenes; i++) {
              this.graficos.getCurrentBall().addEstadoToStack(GraficoBall.ARRIBA);
            }
          }
        }
      }
    }
  }


  /**
   * While an end screen exists, the only thing that happens each frame is its timeout check.
   * Otherwise the level status is checked first, using the exit flag left by the previous frame.
   */
  protected void updatePhysics() {
    if (this.finPantalla != null) {
      this.finPantalla.finish();
    }
    else {
      checkStatusPantalla();
      onTapUp();


      // Set to true before the sprites update; unless some step before the next frame's
      // checkStatusPantalla sets it back to false, the level counts as won.
      this.graficos.salidasDesbloqueadas = true;
      for (GraficoSokoBall sprite : this.graficos.getDrawables()) {
        sprite.updatePhysics();
      }

      detectarColisiones();

      for (GraficoSokoBall activable : this.graficos.getActivityOwners()) {
        activable.checkActivity(this.graficos, activable);
      }
      this.scroll.check();

      // isMoving is read after this frame's sprite updates. A tap that set a direction but left
      // the ball still removes its touch record, so it costs no tap.
      if (this.tapFlag) {
        if (this.graficos.getCurrentBall().isMoving()) {
          this.graficos.addCurrentFrame();
          Sonidos.playSound(Sonidos.SONIDO_TOUCH);
          this.stats.tap();
        } else {
          this.graficos.removeLastToque();
        }
        this.tapFlag = false;
      } else if ((this.solucionadorTap) && (this.graficos.getCurrentBall().isMoving())) {
        this.graficos.addCurrentFrame();
        this.stats.tap();
        this.solucionadorTap = false;
      } else if ((this.solucionadorTap) && !(this.graficos.getCurrentBall().isMoving())) {
      }
    }
  }
  
  /**
   * Only middle-level sprites that are moving start a push, each with its own force.
   */
  private void detectarColisiones() {
    for (GraficoSokoBall sprite : this.graficos.getNivel(GraficoSokoBall.NIVEL_MEDIO)) {
      if (sprite.isMoving()) {
        detectarColisiones(sprite, sprite.getFuerza());
      }
    }
  }
  /**
   * Handles only the first sprite overlapping source, then returns. It returns true when that
   * sprite was moving (it gets stopped), too heavy, or blocked further down the chain. It returns
   * false when nothing overlaps or the pushed chain moved. Example: force 3 pushes B of weight 1,
   * then recurses with force 2 into C of weight 3; C is too heavy, so B stops, true comes back,
   * and source stops too.
   */
  private boolean detectarColisiones(SpriteHandler source, int fuerzaEmpuje) {
    boolean detenida = true;
    for (GraficoSokoBall target : this.graficos.getNivel(GraficoSokoBall.NIVEL_MEDIO)) {
      if ((target != source) && (source.getBounds().intersect(target.getBounds()))) {
        if (target.isMoving()) {
          target.stop();
        } else if (target.getPeso() > fuerzaEmpuje) {
          source.stop();
        } else {
          source.empujar(target);
          if (detectarColisiones(target, fuerzaEmpuje - target.getPeso())) {
            source.stop();
          } else {
            detenida = false;
          }
        }
        return detenida;
      }
    }
    return false;
  }

  /**
   * Winning is checked before running out of taps. Running out only ends the level once the last
   * move has stopped, so a final move that reaches the exit still wins on a later frame.
   */
  private void checkStatusPantalla() {
    if (this.graficos.salidasDesbloqueadas) {
      stopSolucionador();
      this.finPantalla = new ActivityFinPantalla.Exito(this);
    } else if ((!this.stats.isTapsLeft()) && (!this.graficos.getCurrentBall().isMoving()))
    {
      stopSolucionador();
      this.finPantalla = new ActivityFinPantalla.TooManyTouches(this);
    }
    else if (sokoballsRemovedFlag) {
      sokoballsRemovedFlag = false;
      this.texto.showNoSokoBalls();
    }
  }

  /**
   * Sprites and the floor are shifted by the scroll offset; the text and menu are drawn last,
   * unshifted, on top.
   */
  public void draw(Canvas canvas)
  {
    this.space.draw(canvas);

    // When the floor's right edge would pass the screen, only the visible window of the floor is
    // copied. Example: bmpSueloX=20 and offsetX=-100 give a source starting at bitmap column 80.
    if (this.graficos.bmpSueloX + this.scroll.offsetX + this.graficos.bmpSuelo.getWidth() > Constantes.ANCHO_PANTALLA) {
      int left = -this.graficos.bmpSueloX - this.scroll.offsetX;
      int top = -this.graficos.bmpSueloY - this.scroll.offsetY;
      Rect source = new Rect(left, top, Constantes.ANCHO_PANTALLA + left, Constantes.ALTO_PANTALLA + top);
      Rect target = new Rect(0, 0, Constantes.ANCHO_PANTALLA, Constantes.ALTO_PANTALLA);
      canvas.drawBitmap(this.graficos.bmpSuelo, source, target, null);
    }
    else {
      canvas.drawBitmap(this.graficos.bmpSuelo, this.graficos.bmpSueloX + this.scroll.offsetX, this.graficos.bmpSueloY + this.scroll.offsetY, null);
    }

    // End screens bake the sprites into the blurred floor through aplicarBlur, so drawing them
    // again here would show sharp copies over the blur.
    if (this.finPantalla == null) {
      for (GraficoSokoBall drawable : this.graficos.getDrawables()) {
    	  canvas.drawBitmap(drawable.getCurrentBitmap(), drawable.getX() + this.scroll.offsetX, drawable.getY() + this.scroll.offsetY, null); // Se usa el getCurrentBitmap para mostrar el frame actual
      }
    }
    this.texto.onDraw(canvas);
    this.menu.onDraw(canvas);
  }

  /**
   * Draws every sprite into the floor bitmap at floor-relative coordinates, then blurs the whole
   * image. new Canvas needs bmpSuelo to be mutable.
   */
  private void aplicarBlur(){
    Canvas canvas = new Canvas(this.graficos.bmpSuelo);
    for (GraficoSokoBall drawable : this.graficos.getDrawables())
    {
      canvas.drawBitmap(drawable.getCurrentBitmap(), drawable.getX() - this.graficos.bmpSueloX, drawable.getY() - this.graficos.bmpSueloY, null);
    }
    this.graficos.bmpSuelo = BitmapEffects.blur(this.graficos.bmpSuelo, 3);
  }

  /**
   * Blocks until the loop ends; an interrupt simply repeats the join.
   */
  public void stopThread()
  {
    if (this.thread != null) {
      this.thread._run = false;
      boolean retry = true;
      while (retry)
        try {
          this.thread.join();
          retry = false;
        }
        catch (InterruptedException e)
        {
        }
    }
  }

  /**
   * A Java Thread cannot be started twice, so a new ThreadPanel is built each time.
   */
  public void startThread()
  {
    if (!this.thread._run)
    {
      this.thread = new ThreadPanel(this);
      this.thread.setRunning(true);
      this.thread.start();
    }
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    startThread();
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
	  stopThread();
  }
  
  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public void onLongPress(MotionEvent e) 
    {
      PanelV2.this.onLongTap();
    }

    public boolean onSingleTapUp(MotionEvent e) {
      PanelV2.this.scroll.setAutomatico(true);
      // Stored in level coordinates by subtracting the offset that draw adds, and turning
      // automatic follow back on.
      PanelV2.this.touchMemory.push((int)e.getX() - PanelV2.this.scroll.offsetX, (int)e.getY() - PanelV2.this.scroll.offsetY);
      return true;
    }

    /**
     * The hint is shown only for new players, with the menu closed, when the whole level already
     * fits on screen.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if ((StatsPantalla.getPlayerLevel() <= 1) && (PanelV2.this.menu.isClosed())) {
        Rect r = PanelV2.this.graficos.getBounds();
        if ((r.width() < Constantes.ANCHO_PANTALLA) && (r.height() < Constantes.ALTO_PANTALLA)) {
          PanelV2.this.texto.showNoSlideAlert();
        }
      }
      // A drag stops automatic follow until the next single tap; the distances add up until the
      // next Scroll.check.
      PanelV2.this.scroll.setAutomatico(false);
      PanelV2.this.scroll.addDistance(distanceX, distanceY);
      return true;
    }
  }

  /**
   * End-of-level screen. The constructor runs the subclass's ejecutar hook right away, before the
   * panel stores the object in finPantalla.
   */
  private static class ActivityFinPantalla
  {
    /**
     * A touch ends the screen only after 2000 ms; with no touch, the frame loop's finish call ends
     * it after 5000 ms.
     */
    private long minTimeLenght = 2000L;
    private long maxTimeLenght = 5000L;

    /**
     * Ensures exit is called once, whether a touch or the timeout comes first.
     */
    private boolean exitOnce = true;
    private long timeStarted;
    protected PanelV2 panel;

    public ActivityFinPantalla(PanelV2 panel)
    {
      this.panel = panel;
      this.timeStarted = System.currentTimeMillis();
      ejecutar();
    }

    protected void ejecutar() {
    }

    public void touchFinish() {
      if ((System.currentTimeMillis() - this.timeStarted > this.minTimeLenght) && (this.exitOnce)) {
        this.exitOnce = false;
        this.panel.exit();
      }
    }

    public void finish() {
      if ((System.currentTimeMillis() - this.timeStarted > this.maxTimeLenght) && (this.exitOnce)) {
        this.exitOnce = false;
        this.panel.exit();
      }
    }
    
    /**
     * Both exit paths are empty, so neither a touch nor the timeout leaves this screen; the menu's
     * exit item still calls exit.
     */
    static class TooManyTouches extends ActivityFinPantalla
    {
      public void touchFinish()
      {
      }

      public void finish()
      {
      }

      protected void ejecutar()
      {
        this.panel.pantallaNoSuperada();
        this.panel.texto.addBocadilloDemasiadosToques();
        this.panel.aplicarBlur();
      }

      public TooManyTouches(PanelV2 panel)
      {
        super(panel);
      }
    }
    static class Exito extends ActivityFinPantalla {
      public Exito(PanelV2 panel) {
        super(panel);
      }

      /**
       * Stars are read before and after actualizaStats so that the gain can update player level
       * and thumbnail counters.
       */
      protected void ejecutar() {
        Sonidos.vibrar(Sonidos.duracionVibracion);
        SokoBall.mediaPlayer.pause();
        Sonidos.playSound(Sonidos.SONIDO_PASARPANTALLA);

        if (this.panel.stats.nuevoRecord()) {
          this.panel.texto.addBocadilloNuevoRecord();
        }

        int starsInicial = this.panel.stats.getStars();
        this.panel.stats.actualizaStats();
        int stars = this.panel.stats.getStars();
        // 5 stars shows the golden banner; 1, 2 and 3 each show their own silver banner.
        if (stars == 5)
          this.panel.texto.addBocadilloGoldenStar();
        else {
          if (stars == 1)
            this.panel.texto.addBocadilloSilverStar_1();
          else if (stars == 2)
            this.panel.texto.addBocadilloSilverStar_2();
          else if (stars == 3) {
            this.panel.texto.addBocadilloSilverStar_3();
          }
        }
        // Example: going from 2 to 5 stars raises player level by 3, sets silverInc to 3 and
        // goldenInc to 1.
        StatsPantalla.setPlayerLevel((short)(StatsPantalla.getPlayerLevel() + (stars - starsInicial)));


        ViewThumbs.silverInc = (stars - starsInicial);
        if ((starsInicial != 5) && (stars == 5))
          ViewThumbs.goldenInc = 1;
        if (World.unblockLevels(SokoBall.worlds.getSelected()) > 0) {
          this.panel.texto.addBocadilloNivelDesbloqueado();
        }
        this.panel.aplicarBlur();
      }
    }
  }

  protected static class Menu extends MenuDesplegable {
    private MenuDesplegable.MenuItem replayMenu;
    private MenuDesplegable.MenuItem undoMenu;
    private MenuDesplegable.MenuItem solucMenu;
    private MenuDesplegable.MenuItem v3Menu;
    private MenuDesplegable.MenuItem editorMenu;
    private MenuDesplegable.MenuItemMasMenos musicMenu;
    private MenuDesplegable.MenuItem exitMenu;
    private Activity context;
    private PanelV2 panel;
    static String undo;
    static String replay;
    static String disabled;
    static String enabled;
    boolean modoAuto = false;

    public Menu(Bitmap bmpHeader, final PanelV2 panel) {
      super(bmpHeader);

      this.context = panel.context;
      this.panel = panel;

      // enabled holds the label shown while the solver runs, which offers to turn it off; disabled
      // holds the label for starting it.
      enabled = this.context.getResources().getString(R.string.disable_auto);
      disabled = this.context.getResources().getString(R.string.menu_panel_solucion);
      undo = this.context.getResources().getString(R.string.menu_panel_undo);
      replay = this.context.getResources().getString(R.string.menu_panel_replay);
      setAlwaysDisplayed(false);

      this.replayMenu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, this.context.getResources().getString(R.string.menu_panel_replay)));
      this.replayMenu.setRunnable(new I.Runnable() {
        public void run() {
          panel.replay();
        }
      });
      addItem(this.replayMenu);

      this.undoMenu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, this.context.getResources().getString(R.string.menu_panel_undo)))
      {
        public boolean onTouch(MotionEvent evento) {
          // In LITE the menu closes when the item is released.
          if ((evento.getAction() == MotionEvent.ACTION_UP) && (SokoBall.version == SokoBall.Version.LITE))
            this.closeOnTouch = true;
          super.onTouch(evento);
          return true;
        }
      };
      // Keeps the menu open so undo can be pressed several times in a row.
      this.undoMenu.closeOnTouch = false;
      this.undoMenu.setRunnable(new I.Runnable() {
        public void run() {
          panel.undo();
          
          // When the last undo is spent, the item is disabled and the menu closes; otherwise the
          // label is redrawn with the new count.
          if (panel.stats.getUndosDisponibles() == 0) {
            PanelV2.Menu.this.undoMenu.setEnabled(false);
            PanelV2.Menu.this.undoMenu.closeOnTouch = true;
          }
          else {
            PanelV2.Menu.this.undoMenu.closeOnTouch = false;
            PanelV2.Menu.this.undoMenu.setBitmap(CustomDialog.getMenuItem(PanelV2.Menu.this.context, PanelV2.Menu.this.getUndosString()));
          }
        }
      });
      addItem(this.undoMenu);

  
      this.solucMenu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, this.context.getResources().getString(R.string.menu_panel_solucion)))
      {
        public boolean onTouch(MotionEvent evento) {
          if ((evento.getAction() == MotionEvent.ACTION_UP) && (SokoBall.version == SokoBall.Version.LITE))
            this.closeOnTouch = true;
          super.onTouch(evento);
          return true;
        }
      };
      // In LITE the item opens the billing activity with request code 1 instead of the solver.
      this.solucMenu.setRunnable(new I.Runnable() {
        public void run() {
          if (SokoBall.version == SokoBall.Version.LITE) {
            Intent intent = new Intent(panel.context, ActivityInAppBilling.class); // VERSION FREE - SE LLAMA LA CLASE DE SOLICITUD DE ACTIVACION
            panel.context.startActivityForResult(intent, 1);
          } else { // VERSION COMPLETA - SE ACTIVA EL SOLUCIONADOR
            panel.startStopSolucionador(true);
          }
        }
      });
      addItem(this.solucMenu);

      // Developer-only item that saves the current move itinerary as the screen's recorded
      // solution.
      this.v3Menu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, "GRABAR"));
      this.v3Menu.setRunnable(new I.Runnable() {
        MultiSkeleton multiSkeleton;
        public void run() {
          panel.screen.pelicula = panel.graficos.getItinerario();
          SokoBall.worlds.getSelected().quickSave(); 
        }
      });

      if (SokoBall.version == SokoBall.Version.DEVELOPER) {
        addItem(this.v3Menu);
      }

      // Volume ranges from 0 to 100 in steps of 10, and each change is sent straight to the media
      // player.
      this.musicMenu = new MenuDesplegable.MenuItemMasMenos(CustomDialog.getMenuItem(this.context, this.context.getResources().getString(R.string.menu_panel_music)));
      this.musicMenu.closeOnTouch = false;
      this.musicMenu.setMinMaxValue(0.0, 100.0);
      this.musicMenu.setValue(SokoBall.mediaPlayer.getVolume());
      this.musicMenu.setStep(10.0);
      this.musicMenu.setRunnable(new I.Runnable() {
        public void run() {
          SokoBall.mediaPlayer.setVolume((int)PanelV2.Menu.this.musicMenu.getValue());
        }
      });
      addItem(this.musicMenu);
      
      if (SokoBall.version == SokoBall.Version.DEVELOPER) {
        this.editorMenu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, "EDITOR"));
        this.editorMenu.setRunnable(new I.Runnable() {
          public void run() {
              // The editor receives this screen through a static field set before its activity
              // starts.
              panel.context.finish();
              ActivityEditorV2.screen = panel.screen;
              Intent intent = new Intent(panel.context, ActivityEditorV2.class);
              panel.context.startActivity(intent);
            }
        });
        addItem(this.editorMenu);
      }

      this.exitMenu = new MenuDesplegable.MenuItem(CustomDialog.getMenuItem(this.context, this.context.getResources().getString(R.string.menu_panel_exit)));
      this.exitMenu.setRunnable(new I.Runnable() {
        public void run() {
          Menu.this.panel.exit();
        }
      });
      addItem(this.exitMenu);
    }

    /**
     * A level with a recorded solution relabels the item to play that solution.
     */
    public void checkTipoSolution() {
      if (panel.screen.pelicula != null)
        this.solucMenu.setBitmap(CustomDialog.getMenuItem(this.context, this.context.getString(R.string.menu_panel_play_solucion)));
    }

    public void onDisplaying()
    {
      this.replayMenu.setBitmap(CustomDialog.getMenuItem(this.context, getReplaysSring()));

      if (StatsPantalla.getReplaysDisponibles() == 0)
        this.replayMenu.setEnabled(false);
      else {
        this.replayMenu.setEnabled(true);
      }

      this.undoMenu.setBitmap(CustomDialog.getMenuItem(this.context, getUndosString()));
      // The solution item is disabled when there is no recorded solution, the build is not
      // developer and the level has more than six activity owners.
      if ((this.panel.screen.pelicula == null) && (SokoBall.version != SokoBall.Version.DEVELOPER) && (this.panel.graficos.getActivityOwners().length > 6))
      {
        this.solucMenu.setEnabled(false);
      }
      else if (this.panel.solucionador.isEnabled()) {
        // modoAuto tracks which label is shown, so the bitmap is rebuilt only when the solver
        // state changes.
        if (!this.modoAuto) {
          this.solucMenu.setBitmap(CustomDialog.getMenuItem(this.context, enabled));
          this.modoAuto = true;
        }
      }
      else if (this.modoAuto) {
        this.solucMenu.setBitmap(CustomDialog.getMenuItem(this.context, disabled));
        this.modoAuto = false;
      }

      // Undo is also disabled while the solver runs.
      if ((this.panel.stats.getUndosDisponibles() == 0) || (this.modoAuto))
        this.undoMenu.setEnabled(false);
      else
        this.undoMenu.setEnabled(true);
    }

    /**
     * Shows the remaining count, for example "Undo x 3", or only the bare label when none are
     * left.
     */
    public String getUndosString()
    {
      String retrocesos;
      int undos = this.panel.stats.getUndosDisponibles();

      if (undos > 0) {
        retrocesos = undo + " x " + undos;
      } else {
        retrocesos = undo;
        }
      return retrocesos;
    }

    public String getReplaysSring() {
      String replaySt;
      int replays = StatsPantalla.getReplaysDisponibles();

      if (replays > 0)
        replaySt = replay + " x " +replays;
      else {
        replaySt = replay;
        }
      return replaySt;
    }
  }

  /**
   * Holds the view offset added to every drawn position. It follows the current ball near the
   * screen edges, or applies drags, and stops at the level's bounds.
   */
  private static class Scroll {
    private static final int SCROLL_STEP = 3;
    private static final double PORCENTAJE_LIMITE_HORIZONTAL = 0.65;
    private static final double PORCENTAJE_LIMITE_VERTICAL = 0.8;
    private static double LIMITE_DERECHA;
    private static double LIMITE_IZQUIERDA;
    private static double LIMITE_DOWN;
    private static double LIMITE_UP;
    private boolean automatico = true;
    private int offsetX = 0;
    private int offsetY = 0;
    private int distanceX = 0;
    private int distanceY = 0;

    private GraficosHandler graficos;
    private Rect bounds;

    Scroll(GraficosHandler graficos)
    {
      this.graficos = graficos;
      this.bounds = graficos.getBounds();
      // Dead zones as fractions of the screen; with an 800 px width, following starts when the
      // ball's centre is right of 520 or left of 280 px in view.
      LIMITE_DERECHA = Constantes.ANCHO_PANTALLA * PORCENTAJE_LIMITE_HORIZONTAL;
      LIMITE_IZQUIERDA = (1.0 - PORCENTAJE_LIMITE_HORIZONTAL) * Constantes.ANCHO_PANTALLA;
      LIMITE_DOWN = Constantes.ALTO_PANTALLA * PORCENTAJE_LIMITE_VERTICAL;
      LIMITE_UP = (1.0 - PORCENTAJE_LIMITE_VERTICAL) * Constantes.ALTO_PANTALLA;
    }

    public void setAutomatico(boolean value) {
      this.automatico = value;
    }

    public void check() {
      checkCurrentBall();
      // The step is applied first and taken back whole if it crossed a bound. Example: screen 800,
      // bounds.right 1000, offsetX -198 and distanceX 3 give -201 <= -200, so the offset returns
      // to -198.
      this.offsetX -= this.distanceX;
      this.offsetY -= this.distanceY;
      if (((this.distanceX > 0) && (this.offsetX <= Constantes.ANCHO_PANTALLA - this.bounds.right)) || ((this.distanceX < 0) && (this.offsetX + this.bounds.left > 0)))
        this.offsetX += this.distanceX;
      if (((this.distanceY > 0) && (this.offsetY <= Constantes.ALTO_PANTALLA - this.bounds.bottom)) || ((this.distanceY < 0) && (this.offsetY + this.bounds.top > 0)))
        this.offsetY += this.distanceY;
      // Distances are cleared every frame, so drags and follow steps never carry over.
      this.distanceX = 0;
      this.distanceY = 0;
    }

    private void checkCurrentBall() {
      if (this.automatico) {
        Rect r = this.graficos.getCurrentBall().getBounds();
        int x = 0;
        int y = 0;
        // Compares in level coordinates, since -offsetX is the level x at the left edge of the
        // screen; each frame moves 3 px toward the ball.
        if (r.centerX() > -this.offsetX + LIMITE_DERECHA)
          x = SCROLL_STEP;
        else if (r.centerX() < -this.offsetX + LIMITE_IZQUIERDA)
          x = -SCROLL_STEP;
        if (r.centerY() > -this.offsetY + LIMITE_DOWN)
          y = SCROLL_STEP;
        else if (r.centerY() < -this.offsetY + LIMITE_UP)
          y = -SCROLL_STEP;
        addDistance(x, y);
      }
    }

    public void addDistance(float distanceX, float distanceY) {
      this.distanceX = ((int)(this.distanceX + distanceX));
      this.distanceY = ((int)(this.distanceY + distanceY));
    }
  }

  /**
   * FIFO queue of taps in level coordinates; taps beyond two are dropped, not queued.
   */
  private static class TouchMemory
  {
    private ArrayList<Point> singleTaps = new ArrayList<>();
    private int memoryCapacity = 2;

    public void clearMemory() {
      this.singleTaps.clear();
    }
    public Point pull() {
      Point point;
      if (this.singleTaps.size() == 0) {
        return null;
      }

      point = this.singleTaps.get(0);
      this.singleTaps.remove(0);

      return point;
    }

    public void push(int x, int y) {
      if (this.singleTaps.size() < this.memoryCapacity)
        this.singleTaps.add(new Point(x, y));
    }

    public void setMemoryCapacity(int value)
    {
    }
  }
  /**
   * Render loop. It locks the canvas, then synchronizes on the same holder that onTouchEvent
   * locks, updates and draws one frame, and posts it.
   */
  public static class ThreadPanel extends Thread { private SurfaceHolder _surfaceHolder;
    private PanelV2 _panel;
    private boolean _run = false;

    private ThreadPanel(PanelV2 panel) {
      this._surfaceHolder = panel.getHolder();
      // Registers the panel with the holder each time a thread is built.
      this._surfaceHolder.addCallback(panel);
      this._panel = panel;
    }

    public void setRunning(boolean run) {
      this._run = run;
    }

    private SurfaceHolder getSurfaceHolder() {
      return this._surfaceHolder;
    }

    public void run() {
      Performance.initTimingElements();

      while (this._run) {
        Canvas c = null;
        try {
          c = this._surfaceHolder.lockCanvas(null);
          synchronized (this._surfaceHolder) {
            long beginTime = System.currentTimeMillis();
            int framesSkipped = 0;

            this._panel.updatePhysics();
            this._panel.draw(c);

            Performance.timeDiff = (System.currentTimeMillis() - beginTime);

            Performance.framesSkippedPerStatCycle += framesSkipped;

            Performance.storeStats();
            Performance.displayStats(c);            
          }
        }
        finally {
          // The canvas is posted only when the lock succeeded, even if updating or drawing threw.
          if (c != null)
            this._surfaceHolder.unlockCanvasAndPost(c);
        }
      }
    }
  }
}
