/*
 * A static registry of graphics packages, each loaded from a drawable resource and tagged with a
 * drawing level. Some also get a creator, weight, visibility or Activity. inicializar must run
 * before the other methods, because the list is null until then. create asks each package in list
 * order and returns the first graphic produced, so the order of registration decides which package
 * wins. Any name that no package claims becomes a plain graphic at NIVEL_FONDO.
 */
package masterkey.sokoball.Graphics;

import android.content.Context;

import java.util.ArrayList;

import masterkey.sokoball.R;

public final class Factory {

    /**
     * Null until inicializar runs. Registration order is the lookup order used by create.
     */
    private static ArrayList<GraphicsPackage> packages;

    public static void inicializar(Context loContext)
    {
        packages = new ArrayList<GraphicsPackage>();

        // Only balls get CreatorBall, which gives them the move, select and off states.
        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgballs));
        Factory.packages.get(packages.size() - 1).setCreator(new CreatorBall());
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_MEDIO);

        GraphicsPackage packCajas = new GraphicsPackage(loContext, R.drawable.pkgcajas);
        packCajas.setLevel(GraficoSokoBall.NIVEL_MEDIO);
        // Box graphics are registered with setActive(false).
        packCajas.setActive(false);
        Factory.packages.add(packCajas);
        GraphicsPackage packNDrawables = new GraphicsPackage(loContext, R.drawable.pkgnodrawable);
        packNDrawables.setLevel(GraficoSokoBall.NIVEL_SUELO);                   //  abismos
        // Abyss tiles are never drawn but carry ActivityAbismo, so they still make movables fall.
        packNDrawables.setDrawable(GraficoSokoBall.Drawable.NEVER);
        packNDrawables.setActivity(new ActivityAbismo());
        Factory.packages.add(packNDrawables);
        GraphicsPackage packSuelosMetal = new GraphicsPackage(loContext, R.drawable.pkgsuelosmetal);
        packSuelosMetal.setLevel(GraficoSokoBall.NIVEL_SUELO);
        Factory.packages.add(packSuelosMetal);

        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgsuelos1));
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_SUELO);
        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgsuelos2));
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_SUELO);
        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgsuelos64));
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_SUELO);

        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgborde1));        // bloques fijos
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_MEDIO);
        // A weight of 100 equals the threshold at which GraficoSokoBall.isMovible returns false.
        Factory.packages.get(packages.size() - 1).setWeight(100);

        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgborde2));        // bloques fijos
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_MEDIO);
        Factory.packages.get(packages.size() - 1).setWeight(100);

        GraphicsPackage masc1 = new GraphicsPackage(loContext, R.drawable.pkgmascaras);    // mascaras nivel 1
        masc1.setLevel(GraficoSokoBall.NIVEL_MASCARA);
        Factory.packages.add(masc1);
        GraphicsPackage transp1 = new GraphicsPackage(loContext, R.drawable.pkgtransp1);
        transp1.setLevel(GraficoSokoBall.NIVEL_MASCARA);
        Factory.packages.add(transp1);



        // Exits and immobilizers sit at NIVEL_ENTRESUELO, below NIVEL_MEDIO, where balls and boxes
        // live.
        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkgsalidas));
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_ENTRESUELO);

        Factory.packages.get(packages.size() - 1).setActivity(new ActivitySalidas());

        Factory.packages.add(new GraphicsPackage(loContext, R.drawable.pkginmov));
        Factory.packages.get(packages.size() - 1).setLevel(GraficoSokoBall.NIVEL_ENTRESUELO);
        Factory.packages.get(packages.size() - 1).setActivity(new ActivityInmovilizadores());

    }

    /**
     * Maps the graphic name to a package name and compares it with exact equals. Returns null if
     * no package matches.
     */
    public static GraphicsPackage getGraphicPackage(String graphicName)
    {
        String lsPackName = GraphicsPackage.getPackageName(graphicName);
        for (GraphicsPackage loPackage : packages)
            if (loPackage.getName().equals(lsPackName))
                return loPackage;

        return null;
    }

    /**
     * The fallback graphic has only the name, rotation and NIVEL_FONDO set. It gets no states and
     * no Activity.
     */
    public static GraficoSokoBall create(String graphicName, int lnRotation)
    {
        for (GraphicsPackage loPackage : packages)
        {
            GraficoSokoBall loGrafico = loPackage.create(graphicName, lnRotation);
            if (loGrafico != null)
                return loGrafico;
        }

        GraficoSokoBall loDefaultGraphic = new GraficoSokoBall();
        loDefaultGraphic.giro = lnRotation;
        loDefaultGraphic.name = graphicName;
        loDefaultGraphic.nivel = GraficoSokoBall.NIVEL_FONDO;

        return loDefaultGraphic;
    }

    /**
     * Returns a new array on each call, so changing it does not change the registry. The packages
     * inside are the same objects.
     */
    public static GraphicsPackage[] getPackages()
    {
        return packages.toArray(new GraphicsPackage[packages.size()]);
    }
}
