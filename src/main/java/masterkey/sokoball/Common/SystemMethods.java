/*
 * Static helpers for the game's storage and data: reading a file from app-private storage or from
 * bundled assets depending on the build version, writing private files with an extra external copy
 * in developer builds, compressing bitmaps, finding resource ids by field name through reflection,
 * length-prefixed string encoding and dp-to-pixel conversion. In developer builds readFile reads
 * back the same private file name that writeFile saves. Each serialize method is read back by the
 * deserialize method of the same width, which must consume the buffer in the order it was written.
 */
package masterkey.sokoball.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import masterkey.sokoball.ActivitySokoBall.SokoBall;
import masterkey.sokoball.Constantes;
import masterkey.sokoball.R;

public class SystemMethods {

    /**
     * Folder under the external storage root that holds the developer copies written by writeFile.
     */
    private static String BACKUP_DIR = "Sokoball";
    /**
     * Per-instance flags that only checkMedia sets; the static methods cannot read them.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;

    // en la versión de desarrollador leo el archivo del almacenamiento de la app,
    // si no lo leo del apk

    public static ByteBuffer readFile(String filename) {
        // Developer builds read the private file that writeFile saves under the same name; other
        // builds read that name from the worlds folder inside the assets.
        if (SokoBall.version == SokoBall.Version.DEVELOPER) {
            return readSDFile(filename);
        }
        else {
            return readAPKFile(Constantes.WORLDS_DIRECTORY + "/" + filename);
        }
    }

    // leo el archivo parámetro desde el almacenamiento de la app
    public static ByteBuffer readSDFile(String filename) {
        byte[] bytes = null;
        InputStream is = null;
        FileInputStream fis = null;
        ByteBuffer buffer = null;

        try {
            fis = SokoBall.context.openFileInput(filename);
            // The array is sized from available() and filled by one read call; any bytes that call
            // does not deliver stay zero.
            bytes = new byte[fis.available()];
            is = fis;
            is.read(bytes);
            buffer = ByteBuffer.wrap(bytes);

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
            // When the file could not be opened, is is still null and null is returned; otherwise
            // the streams are closed and the bytes are wrapped again and returned from here, and
            // if closing throws, buffer was already cleared, so null is returned.
            if (is != null) {
                buffer = null;
                try {
                    is.close();
                    fis.close();
                    return buffer = ByteBuffer.wrap(bytes);
                } catch (IOException e) {

                }
            }
		}
		return buffer;
	}

    public static ByteBuffer readAPKFile(String filename) {
        ByteBuffer buffer = null;
        InputStream is = null;
        byte[] bytes = null;

        try {
            is = SokoBall.context.getAssets().open(filename);
            bytes = new byte[is.available()];
            is.read(bytes);
            buffer = ByteBuffer.wrap(bytes);

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }  finally {
            // A null stream means the asset could not be opened and the method returns null;
            // otherwise the freshly wrapped bytes are returned from the finally block.
            try {
                if (is != null) {
                    is.close();
                    return buffer = ByteBuffer.wrap(bytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    public static boolean delFile(String filename) {
        // getFilesDir is the folder openFileOutput writes to, so this removes files saved by
        // writeFile; the result is false when nothing was deleted.
        File carpeta = SokoBall.context.getFilesDir();
        File archivo = new File(carpeta, filename);
        return archivo.delete();
    }

    // guardo los datos al archivo parametro y además, en la versión
    // de desarrollador, hago una copia en la SD

    public static void writeFile(byte[] bytes, String filename) {

        FileOutputStream fos;
		// Both writes share one try, so an exception while writing the external copy skips the
		// private write.
		try {
            // guardo la copia en la sd
            if (SokoBall.version == SokoBall.Version.DEVELOPER) {
                // mkdir creates only the last folder, directly under the external storage root.
                File dir = new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
                if (!dir.exists()) dir.mkdir();
                File file = new File(dir, filename);
                fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
            }

            // guardo en el sistema
			fos = SokoBall.context.openFileOutput(filename, Context.MODE_PRIVATE);
			// MODE_PRIVATE replaces any earlier file of the same name.
			fos.write(bytes);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmap(Bitmap bmp, String name) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compressed at JPEG quality 40 out of 100 and written to the external storage root as
		// name plus .jpg, replacing the content of an existing file.
		bmp.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + name + ".jpg");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

    /**
     * Mounted sets both flags, read-only mounted sets only the available flag, and any other state
     * clears both.
     */
    public void checkMedia() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // We can neither read nor write
            mExternalStorageWriteable = false;
            mExternalStorageAvailable = false;
        }
    }

    public static byte[] BitmapToJpeg(Bitmap bmp, int calidad) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, calidad, baos);

        return baos.toByteArray();
    }

    public static byte[] BitmapToPNG(Bitmap bmp, int calidad) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so calidad does not change the pixels.
        bmp.compress(Bitmap.CompressFormat.PNG, calidad, baos);

        return baos.toByteArray();
    }

    public static Integer[] getDrawablesResourceIds(String reconocedor) {
        ArrayList<Integer> resultados = new ArrayList<Integer>();
        // R.drawable exposes each drawable id as a static int field, so the fields whose name
        // contains reconocedor, case-sensitive, are read with getInt(null); an empty reconocedor
        // matches all of them.
        Field[] fieldsR = R.drawable.class.getFields();
        int valor;
        try {
            for (Field f: fieldsR) {
                if (f.getName().contains(reconocedor)) {
                    valor = f.getInt( null );
                    resultados.add(valor);
                }
            }
        } catch (IllegalAccessException e) {

        }
        return resultados.toArray(new Integer[resultados.size()]);
    }

    public static int [] getRawResourceIds(String comodin) {
        ArrayList<Integer> resultados = new ArrayList<>();
        Field[] fieldsR = R.raw.class.getFields();
        int valor;
        try {
            for (Field f: fieldsR) {
                // Unlike the drawable search, the match here ignores case on both sides.
                if (f.getName().toLowerCase().contains(comodin.toLowerCase())) {
                    valor = f.getInt( null );
                    resultados.add(valor);
                }
            }
        } catch (IllegalAccessException e) {

        }
        // convertir el arraylist a int[]
        int[] ret = new int[resultados.size()];
        for (int n = 0; n < resultados.size(); n++) ret[n] = resultados.get(n).intValue();
        return ret;
    }

    public static String[] listAssetFiles(String path, Context context) {

        String [] list;
        try {
            list = context.getAssets().list(path);
        } catch (IOException e) {
            return null;
        }

        return list;
    }

    public static byte[] serializeString8(String texto) {
        // One length byte, then the low byte of each char: "ab" becomes 2, 0x61, 0x62. The length
        // is read back as a signed byte, so only strings of up to 127 chars round-trip, and chars
        // above 0xFF lose their high byte.
        ByteBuffer cadena = ByteBuffer.allocate(texto.length() + 1);
        cadena.put((byte)texto.length());
        for (int n = 0; n < texto.length(); n++) {
            cadena.put((byte)texto.charAt(n));
        }
        return cadena.array();
    }
    public static String deserializeString8(ByteBuffer buffer) {
        String texto = "";
        // The signed length byte drives the loop, so a zero or negative value yields an empty
        // string.
        for (short contador = buffer.get(); contador > 0; contador--) texto += (char) buffer.get();
        return texto;
    }

    public static String deserializeString16(ByteBuffer buffer) {
        String texto = "";
        int size = buffer.get();
        // Each char takes two bytes in the buffer's byte order, big-endian unless changed,
        // matching serializeString16: "ab" is 2, 0, 0x61, 0, 0x62.
        for (int n = 0; n < size; n++) texto += buffer.getChar();
        return texto;
    }

    public static byte[] serializeString16(String texto) {
        ByteBuffer cadena = ByteBuffer.allocate(texto.length() * 2 + 1);
        cadena.put((byte)texto.length());
        for (int n = 0; n < texto.length(); n++) {
            cadena.putChar(texto.charAt(n));
        }
        return cadena.array();
    }

    public static int getPixelsFromDp (Activity context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Pixels are density times dp, rounded up: density 1.5 with 12 dp gives 18, with 3 dp
        // gives 4.5 and so 5.
        int pixel= (int) Math.ceil(displayMetrics.density * dp);
        return pixel;
    }
}
