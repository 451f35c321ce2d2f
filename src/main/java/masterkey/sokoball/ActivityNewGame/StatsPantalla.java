/*
 * Tracks one screen's counters and rules, plus static player-wide state (level, replays, streaks)
 * shared by every screen. It has two serial forms: serializeData and deserialize carry the screen
 * design (tap limit, reference taps, undo ratio, level, replay costs), and serializeProgress and
 * deserializeProgress carry player progress. An attempt goes reset, then tap and undo for each
 * move, then actualizaStats on success. That call updates the best, may mark the screen SUPERADA
 * and sets statusChangedFlag; getStars rates the best against defaultTaps.
 */
package masterkey.sokoball.ActivityNewGame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

import masterkey.sokoball.ActivityMenuInicio.ActivityMenuInicio;
import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.R;

public class StatsPantalla {
    /**
     * Values returned by getStars and matched by getBitmapStar.
     */
    public static final int SILVER_STAR = 1;
    public static final int SILVER_STARx2 = 2;
    public static final int SILVER_STARx3 = 3;
    public static final int GOLDEN_STAR = 5;

    public static short sinUsar;

    /**
     * Static, so these values are shared by every screen.
     */
    private static short playerLevel = 0;
    private static short replaysDisponibles = 3;
    // Variables relacionadas con los logros:
    /**
     * Conteo de pantallas solucionadas a la primera.
     */
    public static int winsInARow = 0;
    /***
     * Cuenta el numero de veces consecutivas se obtiene la medalla de oro en un mundo (en la solucion de pantallas de ese mundo)
     */
    public static int goldMedalsInARow = 0;
    /**
     * Reference move count for the screen; 0 means none is set yet.
     */
    protected int defaultTaps = 0;
    /**
     * Zero or negative means no limit, per isTapsLeft.
     */
    protected int maxTapsAllowed = -1;
    /**
     * Numero de movimientos actuales en esta pantalla.
     */
    private int taps = 0;
    /**
     * Numero de "undo" disponibles.
     */
    private int undosDisponibles = 0;
    /**
     * New instances start locked.
     */
    private Status status = Status.BLOQUEADA;

    /**
     * Valor registrado por el player.
     */
    private int playerTapsBest = 0;
    /**
     * Suma de todos los taps realizados en esta pantalla.
     */
    protected int tapsTotales = 0;
    private int undosUsados = 0;
    private int replaysUsados = 0;

    protected int nivel = 0;
    /**
     * Replays necesarios para desbloquear esta pantalla.
     */
    protected int replaysNecesarios = 0;
    /**
     * Numero de replays añadidos al pasar esta pantalla.
     */
    protected int replaysAdd = 0;
    /**
     * One undo is earned per this many taps; zero or less disables earning.
     */
    protected int ratioUndosTaps = 1;

    /**
     * Cuando el statusChangedFlag se pone a true indica que la pantalla ha sido superada
     */
    public boolean statusChangedFlag = false;

    public static short getPlayerLevel() {
        return playerLevel;
    }

    public static void setPlayerLevel(short value) {
        playerLevel = value;
    }

    public static void incPlayerLevel() {
        playerLevel++;
    }

    public static short getReplaysDisponibles() {
        return -1;
    }

    public static void setReplaysDisponibles(short value) {
        replaysDisponibles = value;
    }

    public static void incReplaysDisponibles() {
        replaysDisponibles++;
    }

    /**
     * Each replay is counted even when none is left; the shared counter stops at zero.
     */
    public void replay() {
        replaysUsados++;

        if (replaysDisponibles > 0)
            replaysDisponibles--;
    }

    public int getTaps() {
        return taps;
    }

    /**
     * With a ratio of 5, taps 5, 10 and 15 each earn one undo.
     */
    public void tap() {
        taps++;

        if (ratioUndosTaps > 0 && taps >= ratioUndosTaps && taps % ratioUndosTaps == 0)
            undosDisponibles++;
    }

    /**
     * With a limit of 20, this is true at 19 taps and false at 20.
     */
    public boolean isTapsLeft() {
        return (maxTapsAllowed <= 0 || (maxTapsAllowed - taps > 0));

    }

    public int getDefaultTaps() {
        return defaultTaps;
    }

    public int getPlayerBest() {
        return playerTapsBest;
    }

    public int getTotalTaps() {
        return tapsTotales;
    }

    public int getTotalUndos() {
        return undosUsados;
    }

    public int getTotalReplays() {
        return replaysUsados;
    }

    public void setDefautlTaps(int defaultTaps) {
        this.defaultTaps = defaultTaps;
    }

    public int getMaxTapsAllowed() {
        return maxTapsAllowed;
    }

    public int getReplaysAdded() {
        return replaysAdd;
    }

    /**
     * @return Retorna el mejor record posible obtenible en esta pantalla (ya sea por el autor o el jugador)
     */
    public int getScreenBest() {
        // The player's best counts only once solved, nonzero and no worse than defaultTaps;
        // otherwise the reference is returned.
        return (status == Status.SUPERADA && playerTapsBest != 0 && playerTapsBest <= defaultTaps) ? playerTapsBest : defaultTaps;
    }

    /**
     * @return Retorna true si el record realizado en esta partida ha sido mejorado.
     */
    public boolean nuevoRecord() {
        // Only a strictly lower count is a record.
        return taps < getScreenBest();
    }

    public void setRatioUndos(int ratio) {
        ratioUndosTaps = ratio;
    }

    public int getScreenLevel() {
        return nivel;
    }

    public void setScreenLevel(int value) {
        nivel = value;
    }

    public boolean isGoldenStar() {
        return (status == Status.SUPERADA && playerTapsBest > 0 && playerTapsBest <= defaultTaps);
    }

    public boolean isSilverStar() {
        return (status == Status.SUPERADA && !isGoldenStar());
    }

    /**
     * For defaultTaps 20: a best of 20 or less gives GOLDEN_STAR, 21 or 22 gives three silver, 23
     * to 25 gives two, and 26 or more gives one. An unsolved screen gives 0.
     */
    public int getStars() {
        return status == Status.SUPERADA ? (playerTapsBest <= defaultTaps ? GOLDEN_STAR :
                (playerTapsBest > defaultTaps + 1 && !(playerTapsBest <= 1.1 * defaultTaps) ?
                        (playerTapsBest > defaultTaps + 3 && !(playerTapsBest <= 1.25 * defaultTaps) ? SILVER_STAR : SILVER_STARx2)
                        : SILVER_STARx3))
                : 0;
    }

    public Bitmap getBitmapStar(Context context) {
        // Decodes a fresh bitmap on every call and returns null for an unsolved screen.
        return getStars() == GOLDEN_STAR ? BitmapFactory.decodeResource(context.getResources(), R.drawable.goldenstar) :
                getStars() == SILVER_STAR ? BitmapFactory.decodeResource(context.getResources(), R.drawable.silverstar)
                        : (getStars() == SILVER_STARx2 ? BitmapFactory
                        .decodeResource(context.getResources(), R.drawable.stars2)
                        : (getStars() == SILVER_STARx3 ? BitmapFactory
                                .decodeResource(context.getResources(), R.drawable.stars3) : null));
    }

    public boolean isFail() {
        // Failed means taps were recorded but the screen is not solved.
        return (status != Status.SUPERADA && tapsTotales > 0);
    }

    public int getUndosDisponibles() {
        return undosDisponibles;
    }

    /**
     * Returns false when no undo is available; otherwise it spends one and takes back one tap.
     */
    public boolean undo() {
        if (undosDisponibles == 0)
            return false;
        else {
            undosUsados++;
            undosDisponibles--;
            taps--;
            return true;
        }
    }

    public void setUnblock() {
        if (status == Status.BLOQUEADA) {
            status = Status.DESBLOQUEADA;
        }
    }

    public Status getStatus() {
        return status;
    }

    public boolean subeNivel() {
        // True when the screen's level is above the player's or it is already solved.
        return nivel > playerLevel || status == Status.SUPERADA;
    }

    /**
     * Adds the attempt's taps to the total and keeps the lowest nonzero count as best, where 0
     * means no best yet.
     */
    public void actualizaStats() {
        tapsTotales += taps;

        if (ActivityMenuInicio.achievements != null)
            ActivityMenuInicio.achievements.superPlayer(taps);

        if (playerTapsBest == 0 || taps < playerTapsBest)
            playerTapsBest = taps;

        // Developer builds lower the reference to the new best and save the selected world.
        if (SokoBall.version == SokoBall.Version.DEVELOPER)
            if ((playerTapsBest < defaultTaps || defaultTaps == 0)) {
                defaultTaps = playerTapsBest;

                SokoBall.worlds.getSelected().quickSave();
            }

        // A first solve always marks SUPERADA; a repeat counts only when taps do not exceed
        // defaultTaps, and only then is the flag set and the result submitted.
        if ((status == Status.SUPERADA && taps <= defaultTaps) || (status != Status.SUPERADA)) {
            status = Status.SUPERADA;
            statusChangedFlag = true;
            // subir record al leaderboard
            if (ActivityMenuInicio.leaderBoards != null)
                ActivityMenuInicio.leaderBoards.submitResult(SokoBall.worlds.getSelected());
        }
    }

    /**
     * Unlocks and returns true when the player's level and replays both reach the screen's
     * requirements. Otherwise it is true only for an unlocked screen at the player's level that
     * lacks the replays.
     */
    public boolean changeStatus() {

        boolean valid = false;

        if (status == Status.BLOQUEADA && playerLevel >= nivel && replaysDisponibles >= replaysNecesarios) {
            status = Status.DESBLOQUEADA;
            valid = true;
        } else {
            valid = (status == Status.DESBLOQUEADA && replaysDisponibles < replaysNecesarios
                    && playerLevel == nivel);
        }

        return valid;

    }

    /**
     * Clears only the current attempt; best and totals are kept.
     */
    public void reset() {
        taps = 0;
        undosDisponibles = 0;
    }

    public void deserializeProgress(ByteBuffer buffer) {
        // Status is stored as its ordinal, so the enum order must not change.
        status = Status.values()[buffer.getShort()];
        playerTapsBest = buffer.getShort();
        tapsTotales = buffer.getShort();
        undosUsados = buffer.getShort();
        replaysUsados = buffer.getShort();
    }

    public void serializeProgress(ByteBuffer buffer) {
        buffer.putShort((short) status.ordinal());
        buffer.putShort((short) playerTapsBest);
        buffer.putShort((short) tapsTotales);
        buffer.putShort((short) undosUsados);
        buffer.putShort((short) replaysUsados);
    }

    /**
     * Order must match deserialize; the ratio and the replay counts go as bytes and the rest as
     * shorts, so values must fit those ranges.
     */
    public void serializeData(ByteBuffer buffer) {
        buffer.putShort((short) maxTapsAllowed);
        buffer.putShort((short) defaultTaps);
        buffer.put((byte) ratioUndosTaps);
        buffer.putShort((short) nivel);
        buffer.put((byte) replaysAdd);
        buffer.put((byte) replaysNecesarios);
    }

    public static StatsPantalla deserialize(ByteBuffer buffer) {
        StatsPantalla nueva = new StatsPantalla();

        nueva.maxTapsAllowed = buffer.getShort();
        nueva.defaultTaps = buffer.getShort();
        nueva.ratioUndosTaps = buffer.get();
        nueva.nivel = buffer.getShort();
        nueva.replaysAdd = buffer.get();
        nueva.replaysNecesarios = buffer.get();

        return nueva;
    }

    /**
     * Ordinals are persisted by serializeProgress, so entries may only be appended.
     */
    public enum Status {
        BLOQUEADA, DESBLOQUEADA, SUPERADA
    }

}
