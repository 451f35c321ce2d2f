package masterkey.sokoball.Graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import masterkey.sokoball.Common.SpriteFactory;
import masterkey.sokoball.Common.SpriteHandler;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

	@Test
	public void sheetsGiveEveryPackageAndPlayableGraphics() {
		Factory.inicializar(RuntimeEnvironment.getApplication());

		String[] nombres = Arrays.stream(Factory.getPackages()).map(GraphicsPackage::getName).sorted()
				.toArray(String[]::new);
		assertEquals(Arrays.asList("balls", "borde1", "borde2", "cajas", "inmov", "mascaras", "nodrawable",
				"salidas", "suelos1", "suelos2", "suelos64", "suelosmetal", "transp1"), Arrays.asList(nombres));
		assertEquals("suelos64 0 3", Factory.getGraphicPackage("suelos64 0 3").getGraphics()[3].getName());

		// A ball: four balls, each with its moves, selection and fall.
		assertEquals(4, Factory.getGraphicPackage("balls 0").getGraphics().length);
		GraficoSokoBall bola = Factory.create("balls 3", 0);
		assertTrue(bola instanceof GraficoBall);
		assertEquals(10, bola.getEstados().length);
		assertTrue(bola.isMovible());

		// An exit and a fixer switch between their two phases.
		GraficoSokoBall salida = Factory.create("salidas 1", 0);
		salida.setActivo(true);
		assertEquals(1, salida.getEstadoActualIndex());
		GraficoSokoBall inmov = Factory.create("inmov 0", 0);
		assertTrue(inmov.hasActivity());
		inmov.setActivo(true);
		assertEquals(1, inmov.getEstadoActualIndex());

		// A box is pushed, can be held and can fall.
		GraficoSokoBall caja = Factory.create("cajas 0", 0);
		assertTrue(caja.isMovible());
		assertEquals(3, caja.getEstados().length);
		caja.setActivo(true);
		assertEquals(1, caja.getEstadoActualIndex());
	}

	@Test
	public void turnsSequencesAndFallsKeepTheirShape() {
		// A 2x3 bitmap turned either way is 3x2, its corners where a quarter turn puts them.
		Bitmap alto = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		alto.setPixel(0, 0, Color.RED);
		assertEquals(Color.RED, SpriteFactory.getRotate90(alto).getPixel(2, 0));
		Bitmap izquierda = SpriteFactory.getRotate270(alto);
		assertEquals(3, izquierda.getWidth());
		assertEquals(Color.RED, izquierda.getPixel(0, 1));

		// One bitmap takes a duration, and a sequence longer than its bitmaps turns back.
		SpriteHandler.Sequence una = new SpriteHandler.Sequence(new Bitmap[] { alto });
		una.setDuration(100);
		una.setBirideccional();
		assertSame(alto, una.getInverse().getCurrentBitmap());

		// Falling from rest moves at once.
		SpriteHandler sprite = new SpriteHandler();
		SpriteHandler.Estado caida = new SpriteHandler.Estado(0, 0, 0, 0, una);
		caida.setAceleration(0, 1);
		sprite.addEstado(new SpriteHandler.Estado[] { caida });
		sprite.updatePhysics();
		sprite.updatePhysics();
		assertTrue(sprite.isMoving());
	}
}
