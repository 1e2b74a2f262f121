/*
 * Plain mutable data holder for one record: an int id, two int values image and titulo, two
 * Strings tiempo and calorias, a 7-by-7 grid of ints named diaR_C, seven standalone Strings dia1
 * to dia7 and a 7-by-7 grid of Strings named CdiaR_C. Values come in through one of three
 * constructors, which copy arguments into fields purely by position, or through per-field setters,
 * and go out through matching getters and toString. No method reads one field to compute another,
 * so the fields are the only state and no call order is required. A record built with the id-only
 * constructor holds zeros and nulls until its setters are called.
 */
package com.veldanex.workoutsuspension.Dietas.model;

/**
 * Every field is private and reachable only through a constructor or its getter and setter pair;
 * nothing validates, copies or derives a value, so each getter returns exactly what the last
 * constructor or setter stored. equals and hashCode are not overridden, so two instances with
 * identical contents are still different objects under equals.
 */
public class Word {


    /**
     * Stored by the first constructor, the id-only constructor and setId; the second constructor
     * skips it, so such an instance reports 0 from getId until setId runs. toString does not print
     * it.
     */
    private int id;

    /**
     * Holds whatever int the caller passes, with no range check; a record from the id-only
     * constructor holds 0 here.
     */
    private int image;

    /**
     * Filled from the constructor argument named wordgym and printed by toString under the label
     * WordGym, so log output and field name differ.
     */
    private int titulo;

    /**
     * Kept as text; nothing here parses or formats it, and null passes through to getTiempo and
     * toString unchanged.
     */
    private String tiempo;

    /**
     * Handled like tiempo: a String copied from the caloria argument or setCalorias, never
     * converted, summed or checked for a numeric form.
     */
    private String calorias;

    /**
     * Forty-nine ints forming a 7-by-7 grid, where the first digit picks the row and the digit
     * after the underscore picks the column. Both full constructors fill it row by row from their
     * 49 int arguments in order, so in the first constructor the 6th argument lands in dia1_1, the
     * 12th in dia1_7 and the 13th in dia2_1.
     */
    private int dia1_1;
    private int dia1_2;
    private int dia1_3;
    private int dia1_4;
    private int dia1_5;
    private int dia1_6;
    private int dia1_7;
    private int dia2_1;
    private int dia2_2;
    private int dia2_3;
    private int dia2_4;
    private int dia2_5;
    private int dia2_6;
    private int dia2_7;
    private int dia3_1;
    private int dia3_2;
    private int dia3_3;
    private int dia3_4;
    private int dia3_5;
    private int dia3_6;
    private int dia3_7;
    private int dia4_1;
    private int dia4_2;
    private int dia4_3;
    private int dia4_4;
    private int dia4_5;
    private int dia4_6;
    private int dia4_7;
    private int dia5_1;
    private int dia5_2;
    private int dia5_3;
    private int dia5_4;
    private int dia5_5;
    private int dia5_6;
    private int dia5_7;
    private int dia6_1;
    private int dia6_2;
    private int dia6_3;
    private int dia6_4;
    private int dia6_5;
    private int dia6_6;
    private int dia6_7;
    private int dia7_1;
    private int dia7_2;
    private int dia7_3;
    private int dia7_4;
    private int dia7_5;
    private int dia7_6;
    private int dia7_7;

    /**
     * Seven standalone Strings outside both grids; each full constructor fills them from its first
     * seven String arguments, the ones whose names start with Ldiadesayuno (the sixth is spelled
     * Ldiasayuno6 but still lands in dia6).
     */
    private String dia1;
    private String dia2;
    private String dia3;
    private String dia4;
    private String dia5;
    private String dia6;
    private String dia7;

    /**
     * A second 7-by-7 grid, of Strings, indexed like the int grid. It takes the 49 String
     * arguments that follow the first seven, again row by row: the 8th String argument becomes
     * Cdia1_1, the 14th Cdia1_7, the 15th Cdia2_1 and the 56th and last Cdia7_7.
     */
    private String Cdia1_1;
    private String Cdia1_2;
    private String Cdia1_3;
    private String Cdia1_4;
    private String Cdia1_5;
    private String Cdia1_6;
    private String Cdia1_7;
    private String Cdia2_1;
    private String Cdia2_2;
    private String Cdia2_3;
    private String Cdia2_4;
    private String Cdia2_5;
    private String Cdia2_6;
    private String Cdia2_7;
    private String Cdia3_1;
    private String Cdia3_2;
    private String Cdia3_3;
    private String Cdia3_4;
    private String Cdia3_5;
    private String Cdia3_6;
    private String Cdia3_7;
    private String Cdia4_1;
    private String Cdia4_2;
    private String Cdia4_3;
    private String Cdia4_4;
    private String Cdia4_5;
    private String Cdia4_6;
    private String Cdia4_7;
    private String Cdia5_1;
    private String Cdia5_2;
    private String Cdia5_3;
    private String Cdia5_4;
    private String Cdia5_5;
    private String Cdia5_6;
    private String Cdia5_7;
    private String Cdia6_1;
    private String Cdia6_2;
    private String Cdia6_3;
    private String Cdia6_4;
    private String Cdia6_5;
    private String Cdia6_6;
    private String Cdia6_7;
    private String Cdia7_1;
    private String Cdia7_2;
    private String Cdia7_3;
    private String Cdia7_4;
    private String Cdia7_5;
    private String Cdia7_6;
    private String Cdia7_7;


    /**
     * Builds a complete record from 110 positional arguments: id, image, titulo, tiempo, calorias,
     * then 49 ints for the int grid, then 56 Strings for dia1 to dia7 and the String grid.
     * Neighbouring arguments share a type, so an argument shifted by one slot still compiles and
     * silently moves every later value into the wrong field; count positions when adding or
     * removing one. No argument is checked, and null Strings are stored as given.
     */
    public Word(int _id, int imagen, int wordgym, String timepo, String caloria,
                int diadesayuno1,int diadesayuno2,int diadesayuno3,int diadesayuno4,int diadesayuno5,int diadesayuno6,int diadesayuno7,
                int diamerienda21,int diamerienda22,int diamerienda23,int diamerienda24,int diamerienda25,int diamerienda26,int diamerienda27,
                int diaalmuerzo31,int diaalmuerzo32,int diaalmuerzo33,int diaalmuerzo34,int diaalmuerzo35,int diaalmuerzo36,int diaalmuerzo37,
                int diameriendarara41,int diameriendarara42,int diameriendarara43,int diameriendarara44,int diameriendarara45,int diameriendarara46,int diameriendarara47,
                int diacena51,int diacena52,int diacena53,int diacena54,int diacena55,int diacena56,int diacena57,
                int diamerienda61,int diamerienda62,int diamerienda63,int diamerienda64,int diamerienda65,int diamerienda66,int diamerienda67,
                int diacena71,int diacena72,int diacena73,int diacena74,int diacena75,int diacena76,int diacena77,


                String Ldiadesayuno1,String Ldiadesayuno2,String Ldiadesayuno3,String Ldiadesayuno4,String Ldiadesayuno5,String Ldiasayuno6,String Ldiadesayuno7,
                String Ldiamerienda21,String Ldiamerienda22,String Ldiamerienda23,String Ldiamerienda24,String Ldiamerienda25,String Ldiamerienda26,String Ldiamerienda27,
                String Ldiaalmuerzo31,String Ldiaalmuerzo32,String Ldiaalmuerzo33,String Ldiaalmuerzo34,String Ldiaalmuerzo35,String Ldiaalmuerzo36,String Ldiaalmuerzo37,
                String Ldiameriendarara41,String Ldiameriendarara42,String Ldiameriendarara43,String Ldiameriendarara44,String Ldiameriendarara45,String Ldiameriendarara46,String Ldiameriendarara47,
                String Ldiacena51,String Ldiacena52,String Ldiacena53,String Ldiacena54,String Ldiacena55,String Ldiacena56,String Ldiacena57,
                String Ldiamerienda61,String Ldiamerienda62,String Ldiamerienda63,String Ldiamerienda64,String Ldiamerienda65,String Ldiamerienda66,String Ldiamerienda67,
                String Ldiacena71,String Ldiacena72,String Ldiacena73,String Ldiacena74,String Ldiacena75,String Ldiacena76,String Ldiacena77,
                String Ldiacena81,String Ldiacena82,String Ldiacena83,String Ldiacena84,String Ldiacena85,String Ldiacena86,String Ldiacena87) {
        // The five scalar fields map one-to-one onto the first five arguments, with wordgym going
        // to titulo.
        this.id = _id;
        this.image = imagen;
        this.titulo = wordgym;
        this.tiempo = timepo;
        this.calorias = caloria;

        // Row 1 of the int grid: diadesayuno1 through diadesayuno7 fill columns 1 through 7 in
        // that order, and each later block repeats this pattern for the next row.
        this.dia1_1=diadesayuno1;
        this.dia1_2=diadesayuno2;
        this.dia1_3=diadesayuno3;
        this.dia1_4=diadesayuno4;
        this.dia1_5=diadesayuno5;
        this.dia1_6=diadesayuno6;
        this.dia1_7=diadesayuno7;

        // Row 2 comes from the diamerienda2x arguments; the last digit of each parameter name is
        // the column it fills, so diamerienda25 goes to dia2_5.
        this.dia2_1=diamerienda21;
        this.dia2_2=diamerienda22;
        this.dia2_3=diamerienda23;
        this.dia2_4=diamerienda24;
        this.dia2_5=diamerienda25;
        this.dia2_6=diamerienda26;
        this.dia2_7=diamerienda27;

        // Row 3 uses the diaalmuerzo3x arguments, the 15th to 21st of the 49 ints.
        this.dia3_1=diaalmuerzo31;
        this.dia3_2=diaalmuerzo32;
        this.dia3_3=diaalmuerzo33;
        this.dia3_4=diaalmuerzo34;
        this.dia3_5=diaalmuerzo35;
        this.dia3_6=diaalmuerzo36;
        this.dia3_7=diaalmuerzo37;

        // Row 4 takes the diameriendarara4x arguments, the 22nd to 28th of the 49 ints.
        this.dia4_1=diameriendarara41;
        this.dia4_2=diameriendarara42;
        this.dia4_3=diameriendarara43;
        this.dia4_4=diameriendarara44;
        this.dia4_5=diameriendarara45;
        this.dia4_6=diameriendarara46;
        this.dia4_7=diameriendarara47;

        // Row 5 comes from diacena5x, the 29th to 35th ints.
        this.dia5_1=diacena51;
        this.dia5_2=diacena52;
        this.dia5_3=diacena53;
        this.dia5_4=diacena54;
        this.dia5_5=diacena55;
        this.dia5_6=diacena56;
        this.dia5_7=diacena57;

        // Row 6 is fed by the diamerienda6x arguments, the 36th to 42nd ints; names starting with
        // diamerienda also feed row 2, so only the digits tell which row a parameter fills.
        this.dia6_1=diamerienda61;
        this.dia6_2=diamerienda62;
        this.dia6_3=diamerienda63;
        this.dia6_4=diamerienda64;
        this.dia6_5=diamerienda65;
        this.dia6_6=diamerienda66;
        this.dia6_7=diamerienda67;


        // Row 7 closes the int grid with the 43rd to 49th ints; after this block every int field
        // holds a caller value, and a 0 here means the caller passed 0.
        this.dia7_1=diacena71;
        this.dia7_2=diacena72;
        this.dia7_3=diacena73;
        this.dia7_4=diacena74;
        this.dia7_5=diacena75;
        this.dia7_6=diacena76;
        this.dia7_7=diacena77;


        // The first seven String arguments, arguments 55 to 61 overall, go to the standalone dia1
        // to dia7 fields and not into the String grid, so the grid starts with the eighth String
        // argument.
        this.dia1=Ldiadesayuno1;
        this.dia2=Ldiadesayuno2;
        this.dia3=Ldiadesayuno3;
        this.dia4=Ldiadesayuno4;
        this.dia5=Ldiadesayuno5;
        this.dia6=Ldiasayuno6;
        this.dia7=Ldiadesayuno7;

        // Here the parameter names run one row ahead of the fields: the Ldiamerienda2x arguments
        // fill Cdia1_*, the Ldiaalmuerzo3x ones fill Cdia2_*, and so on, with Cdia1_1 receiving
        // argument 62 and Cdia7_7 argument 110. These lines assign without this. because no
        // parameter is named like a Cdia field; a parameter with a field's exact name would shadow
        // it and turn the line into a self-assignment.
        Cdia1_1 = Ldiamerienda21;
        Cdia1_2 = Ldiamerienda22;
        Cdia1_3 = Ldiamerienda23;
        Cdia1_4 = Ldiamerienda24;
        Cdia1_5 = Ldiamerienda25;
        Cdia1_6 = Ldiamerienda26;
        Cdia1_7 = Ldiamerienda27;
        Cdia2_1 = Ldiaalmuerzo31;
        Cdia2_2 = Ldiaalmuerzo32;
        Cdia2_3 = Ldiaalmuerzo33;
        Cdia2_4 = Ldiaalmuerzo34;
        Cdia2_5 = Ldiaalmuerzo35;
        Cdia2_6 = Ldiaalmuerzo36;
        Cdia2_7 = Ldiaalmuerzo37;
        Cdia3_1 = Ldiameriendarara41;
        Cdia3_2 = Ldiameriendarara42;
        Cdia3_3 = Ldiameriendarara43;
        Cdia3_4 = Ldiameriendarara44;
        Cdia3_5 = Ldiameriendarara45;
        Cdia3_6 = Ldiameriendarara46;
        Cdia3_7 = Ldiameriendarara47;
        Cdia4_1 = Ldiacena51;
        Cdia4_2 = Ldiacena52;
        Cdia4_3 = Ldiacena53;
        Cdia4_4 = Ldiacena54;
        Cdia4_5 = Ldiacena55;
        Cdia4_6 = Ldiacena56;
        Cdia4_7 = Ldiacena57;
        Cdia5_1 = Ldiamerienda61;
        Cdia5_2 = Ldiamerienda62;
        Cdia5_3 = Ldiamerienda63;
        Cdia5_4 = Ldiamerienda64;
        Cdia5_5 = Ldiamerienda65;
        Cdia5_6 = Ldiamerienda66;
        Cdia5_7 = Ldiamerienda67;
        Cdia6_1 = Ldiacena71;
        Cdia6_2 = Ldiacena72;
        Cdia6_3 = Ldiacena73;
        Cdia6_4 = Ldiacena74;
        Cdia6_5 = Ldiacena75;
        Cdia6_6 = Ldiacena76;
        Cdia6_7 = Ldiacena77;
        // The last grid row is filled from the Ldiacena8x arguments, whose 8 has no matching int
        // row; Ldiacena87 ends up in Cdia7_7.
        Cdia7_1 = Ldiacena81;
        Cdia7_2 = Ldiacena82;
        Cdia7_3 = Ldiacena83;
        Cdia7_4 = Ldiacena84;
        Cdia7_5 = Ldiacena85;
        Cdia7_6 = Ldiacena86;
        Cdia7_7 = Ldiacena87;

    }
    /**
     * Same mapping as the 110-argument constructor but without the leading id, so it takes 109
     * arguments and id keeps its default 0. The two bodies repeat the assignments instead of one
     * calling the other, so any change to argument order or field mapping must be made in both to
     * keep them in step.
     */
    public Word(int imagen, int wordgym, String timepo, String caloria,
                int diadesayuno1,int diadesayuno2,int diadesayuno3,int diadesayuno4,int diadesayuno5,int diadesayuno6,int diadesayuno7,
                int diamerienda21,int diamerienda22,int diamerienda23,int diamerienda24,int diamerienda25,int diamerienda26,int diamerienda27,
                int diaalmuerzo31,int diaalmuerzo32,int diaalmuerzo33,int diaalmuerzo34,int diaalmuerzo35,int diaalmuerzo36,int diaalmuerzo37,
                int diameriendarara41,int diameriendarara42,int diameriendarara43,int diameriendarara44,int diameriendarara45,int diameriendarara46,int diameriendarara47,
                int diacena51,int diacena52,int diacena53,int diacena54,int diacena55,int diacena56,int diacena57,
                int diamerienda61,int diamerienda62,int diamerienda63,int diamerienda64,int diamerienda65,int diamerienda66,int diamerienda67,
                int diacena71,int diacena72,int diacena73,int diacena74,int diacena75,int diacena76,int diacena77,

                String Ldiadesayuno1,String Ldiadesayuno2,String Ldiadesayuno3,String Ldiadesayuno4,String Ldiadesayuno5,String Ldiasayuno6,String Ldiadesayuno7,
                String Ldiamerienda21,String Ldiamerienda22,String Ldiamerienda23,String Ldiamerienda24,String Ldiamerienda25,String Ldiamerienda26,String Ldiamerienda27,
                String Ldiaalmuerzo31,String Ldiaalmuerzo32,String Ldiaalmuerzo33,String Ldiaalmuerzo34,String Ldiaalmuerzo35,String Ldiaalmuerzo36,String Ldiaalmuerzo37,
                String Ldiameriendarara41,String Ldiameriendarara42,String Ldiameriendarara43,String Ldiameriendarara44,String Ldiameriendarara45,String Ldiameriendarara46,String Ldiameriendarara47,
                String Ldiacena51,String Ldiacena52,String Ldiacena53,String Ldiacena54,String Ldiacena55,String Ldiacena56,String Ldiacena57,
                String Ldiamerienda61,String Ldiamerienda62,String Ldiamerienda63,String Ldiamerienda64,String Ldiamerienda65,String Ldiamerienda66,String Ldiamerienda67,
                String Ldiacena71,String Ldiacena72,String Ldiacena73,String Ldiacena74,String Ldiacena75,String Ldiacena76,String Ldiacena77,
                String Ldiacena81,String Ldiacena82,String Ldiacena83,String Ldiacena84,String Ldiacena85,String Ldiacena86,String Ldiacena87) {


        // Starts at image because there is no id argument; the assignments after this one match
        // the first constructor line for line.
        this.image = imagen;
        this.titulo = wordgym;
        this.tiempo = timepo;
        this.calorias = caloria;

        // With one fewer leading argument, the int grid starts at the 5th argument here: dia1_1
        // receives argument 5 and dia7_7 argument 53.
        this.dia1_1=diadesayuno1;
        this.dia1_2=diadesayuno2;
        this.dia1_3=diadesayuno3;
        this.dia1_4=diadesayuno4;
        this.dia1_5=diadesayuno5;
        this.dia1_6=diadesayuno6;
        this.dia1_7=diadesayuno7;

        this.dia2_1=diamerienda21;
        this.dia2_2=diamerienda22;
        this.dia2_3=diamerienda23;
        this.dia2_4=diamerienda24;
        this.dia2_5=diamerienda25;
        this.dia2_6=diamerienda26;
        this.dia2_7=diamerienda27;

        this.dia3_1=diaalmuerzo31;
        this.dia3_2=diaalmuerzo32;
        this.dia3_3=diaalmuerzo33;
        this.dia3_4=diaalmuerzo34;
        this.dia3_5=diaalmuerzo35;
        this.dia3_6=diaalmuerzo36;
        this.dia3_7=diaalmuerzo37;

        this.dia4_1=diameriendarara41;
        this.dia4_2=diameriendarara42;
        this.dia4_3=diameriendarara43;
        this.dia4_4=diameriendarara44;
        this.dia4_5=diameriendarara45;
        this.dia4_6=diameriendarara46;
        this.dia4_7=diameriendarara47;

        this.dia5_1=diacena51;
        this.dia5_2=diacena52;
        this.dia5_3=diacena53;
        this.dia5_4=diacena54;
        this.dia5_5=diacena55;
        this.dia5_6=diacena56;
        this.dia5_7=diacena57;

        this.dia6_1=diamerienda61;
        this.dia6_2=diamerienda62;
        this.dia6_3=diamerienda63;
        this.dia6_4=diamerienda64;
        this.dia6_5=diamerienda65;
        this.dia6_6=diamerienda66;
        this.dia6_7=diamerienda67;


        this.dia7_1=diacena71;
        this.dia7_2=diacena72;
        this.dia7_3=diacena73;
        this.dia7_4=diacena74;
        this.dia7_5=diacena75;
        this.dia7_6=diacena76;
        this.dia7_7=diacena77;

        // As in the first constructor, the first seven Strings, here arguments 54 to 60, go to
        // dia1 to dia7.
        this.dia1=Ldiadesayuno1;
        this.dia2=Ldiadesayuno2;
        this.dia3=Ldiadesayuno3;
        this.dia4=Ldiadesayuno4;
        this.dia5=Ldiadesayuno5;
        this.dia6=Ldiasayuno6;
        this.dia7=Ldiadesayuno7;

        // Arguments 61 to 109 fill the String grid row by row with the same one-row offset in
        // parameter names; Cdia1_1 receives argument 61 and Cdia7_7 argument 109.
        Cdia1_1 = Ldiamerienda21;
        Cdia1_2 = Ldiamerienda22;
        Cdia1_3 = Ldiamerienda23;
        Cdia1_4 = Ldiamerienda24;
        Cdia1_5 = Ldiamerienda25;
        Cdia1_6 = Ldiamerienda26;
        Cdia1_7 = Ldiamerienda27;
        Cdia2_1 = Ldiaalmuerzo31;
        Cdia2_2 = Ldiaalmuerzo32;
        Cdia2_3 = Ldiaalmuerzo33;
        Cdia2_4 = Ldiaalmuerzo34;
        Cdia2_5 = Ldiaalmuerzo35;
        Cdia2_6 = Ldiaalmuerzo36;
        Cdia2_7 = Ldiaalmuerzo37;
        Cdia3_1 = Ldiameriendarara41;
        Cdia3_2 = Ldiameriendarara42;
        Cdia3_3 = Ldiameriendarara43;
        Cdia3_4 = Ldiameriendarara44;
        Cdia3_5 = Ldiameriendarara45;
        Cdia3_6 = Ldiameriendarara46;
        Cdia3_7 = Ldiameriendarara47;
        Cdia4_1 = Ldiacena51;
        Cdia4_2 = Ldiacena52;
        Cdia4_3 = Ldiacena53;
        Cdia4_4 = Ldiacena54;
        Cdia4_5 = Ldiacena55;
        Cdia4_6 = Ldiacena56;
        Cdia4_7 = Ldiacena57;
        Cdia5_1 = Ldiamerienda61;
        Cdia5_2 = Ldiamerienda62;
        Cdia5_3 = Ldiamerienda63;
        Cdia5_4 = Ldiamerienda64;
        Cdia5_5 = Ldiamerienda65;
        Cdia5_6 = Ldiamerienda66;
        Cdia5_7 = Ldiamerienda67;
        Cdia6_1 = Ldiacena71;
        Cdia6_2 = Ldiacena72;
        Cdia6_3 = Ldiacena73;
        Cdia6_4 = Ldiacena74;
        Cdia6_5 = Ldiacena75;
        Cdia6_6 = Ldiacena76;
        Cdia6_7 = Ldiacena77;
        // Final grid row, from Ldiacena81 to Ldiacena87, identical to the first constructor's last
        // block.
        Cdia7_1 = Ldiacena81;
        Cdia7_2 = Ldiacena82;
        Cdia7_3 = Ldiacena83;
        Cdia7_4 = Ldiacena84;
        Cdia7_5 = Ldiacena85;
        Cdia7_6 = Ldiacena86;
        Cdia7_7 = Ldiacena87;

    }

    /**
     * Creates an almost empty record: only id is set, every other int field, the whole int grid
     * included, stays 0 and every String field stays null. Until the setters fill it, getters
     * return those defaults and toString prints 0 and null for each value.
     */
    public Word(int id) {
        this.id = id;
    }

    /**
     * Returns the stored id; 0 when the second constructor built the instance and setId was never
     * called.
     */
    public int getId() {
        return id;
    }

    /**
     * Overwrites id with no uniqueness or sign check, so duplicate or negative ids are accepted as
     * given.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Plain overwrite of image with any int.
     */
    public void setImage(int image) {
        this.image = image;
    }

    public int getImage() {
        return image;
    }

    /**
     * Despite the parameter name txt, it takes an int and replaces titulo, the value toString
     * prints as WordGym.
     */
    public void setTitulo(int txt) {
        this.titulo = txt;
    }

    public int getTitulo() {
        return titulo;
    }

    /**
     * One-line store-and-return pair; the setter keeps the reference it receives, null included.
     */
    public void setTiempo(String timepo){this.tiempo = timepo;}
    public String getTiempo(){ return tiempo; }

    /**
     * calorias is stored and returned as a String with no numeric parsing, so any text, empty or
     * null, is accepted.
     */
    public void setCalorias(String caloria){this.calorias = caloria;}
    public String getCalorias(){ return calorias; }


    /**
     * Each int grid field has a plain getter and setter with no bounds check. They are not all in
     * row order: this run covers columns 1 to 5 of rows 1, 2, 4, 5, 6 and 7 and columns 1 to 3 of
     * row 3, while the remaining columns come further down, from getDia1_6 onward.
     */
    public int getDia1_1() {
        return dia1_1;
    }

    public void setDia1_1(int dia1_1) {
        this.dia1_1 = dia1_1;
    }

    public int getDia1_2() {
        return dia1_2;
    }

    public void setDia1_2(int dia1_2) {
        this.dia1_2 = dia1_2;
    }

    public int getDia1_3() {
        return dia1_3;
    }

    public void setDia1_3(int dia1_3) {
        this.dia1_3 = dia1_3;
    }

    public int getDia1_4() {
        return dia1_4;
    }

    public void setDia1_4(int dia1_4) {
        this.dia1_4 = dia1_4;
    }

    public int getDia1_5() {
        return dia1_5;
    }

    public void setDia1_5(int dia1_5) {
        this.dia1_5 = dia1_5;
    }

    /**
     * Row 2, columns 1 to 5; dia2_6 and dia2_7 have their pairs further down.
     */
    public int getDia2_1() {
        return dia2_1;
    }

    public void setDia2_1(int dia2_1) {
        this.dia2_1 = dia2_1;
    }

    public int getDia2_2() {
        return dia2_2;
    }

    public void setDia2_2(int dia2_2) {
        this.dia2_2 = dia2_2;
    }

    public int getDia2_3() {
        return dia2_3;
    }

    public void setDia2_3(int dia2_3) {
        this.dia2_3 = dia2_3;
    }

    public int getDia2_4() {
        return dia2_4;
    }

    public void setDia2_4(int dia2_4) {
        this.dia2_4 = dia2_4;
    }

    public int getDia2_5() {
        return dia2_5;
    }

    public void setDia2_5(int dia2_5) {
        this.dia2_5 = dia2_5;
    }

    /**
     * Row 3 stops at column 3 in this run; getDia3_4 through setDia3_7 sit after the column 6 and
     * 7 accessors of rows 1 and 2.
     */
    public int getDia3_1() {
        return dia3_1;
    }

    public void setDia3_1(int dia3_1) {
        this.dia3_1 = dia3_1;
    }

    public int getDia3_2() {
        return dia3_2;
    }

    public void setDia3_2(int dia3_2) {
        this.dia3_2 = dia3_2;
    }

    public int getDia3_3() {
        return dia3_3;
    }

    public void setDia3_3(int dia3_3) {
        this.dia3_3 = dia3_3;
    }

    /**
     * Row 4, columns 1 to 5; these setters store any int, so a 0 set here cannot be told apart
     * from a field that was never set.
     */
    public int getDia4_1() {
        return dia4_1;
    }

    public void setDia4_1(int dia4_1) {
        this.dia4_1 = dia4_1;
    }

    public int getDia4_2() {
        return dia4_2;
    }

    public void setDia4_2(int dia4_2) {
        this.dia4_2 = dia4_2;
    }

    public int getDia4_3() {
        return dia4_3;
    }

    public void setDia4_3(int dia4_3) {
        this.dia4_3 = dia4_3;
    }

    public int getDia4_4() {
        return dia4_4;
    }

    public void setDia4_4(int dia4_4) {
        this.dia4_4 = dia4_4;
    }

    public int getDia4_5() {
        return dia4_5;
    }

    public void setDia4_5(int dia4_5) {
        this.dia4_5 = dia4_5;
    }

    /**
     * Row 5, columns 1 to 5; columns 6 and 7 are handled by getDia5_6 and getDia5_7 below.
     */
    public int getDia5_1() {
        return dia5_1;
    }

    public void setDia5_1(int dia5_1) {
        this.dia5_1 = dia5_1;
    }

    public int getDia5_2() {
        return dia5_2;
    }

    public void setDia5_2(int dia5_2) {
        this.dia5_2 = dia5_2;
    }

    public int getDia5_3() {
        return dia5_3;
    }

    public void setDia5_3(int dia5_3) {
        this.dia5_3 = dia5_3;
    }

    public int getDia5_4() {
        return dia5_4;
    }

    public void setDia5_4(int dia5_4) {
        this.dia5_4 = dia5_4;
    }

    public int getDia5_5() {
        return dia5_5;
    }

    public void setDia5_5(int dia5_5) {
        this.dia5_5 = dia5_5;
    }

    /**
     * Row 6, columns 1 to 5; its last two columns follow later with the other column 6 and 7
     * pairs.
     */
    public int getDia6_1() {
        return dia6_1;
    }

    public void setDia6_1(int dia6_1) {
        this.dia6_1 = dia6_1;
    }

    public int getDia6_2() {
        return dia6_2;
    }

    public void setDia6_2(int dia6_2) {
        this.dia6_2 = dia6_2;
    }

    public int getDia6_3() {
        return dia6_3;
    }

    public void setDia6_3(int dia6_3) {
        this.dia6_3 = dia6_3;
    }

    public int getDia6_4() {
        return dia6_4;
    }

    public void setDia6_4(int dia6_4) {
        this.dia6_4 = dia6_4;
    }

    public int getDia6_5() {
        return dia6_5;
    }

    public void setDia6_5(int dia6_5) {
        this.dia6_5 = dia6_5;
    }

    /**
     * Row 7, columns 1 to 5, the last of the first accessor run for the int grid.
     */
    public int getDia7_1() {
        return dia7_1;
    }

    public void setDia7_1(int dia7_1) {
        this.dia7_1 = dia7_1;
    }

    public int getDia7_2() {
        return dia7_2;
    }

    public void setDia7_2(int dia7_2) {
        this.dia7_2 = dia7_2;
    }

    public int getDia7_3() {
        return dia7_3;
    }

    public void setDia7_3(int dia7_3) {
        this.dia7_3 = dia7_3;
    }

    public int getDia7_4() {
        return dia7_4;
    }

    public void setDia7_4(int dia7_4) {
        this.dia7_4 = dia7_4;
    }

    public int getDia7_5() {
        return dia7_5;
    }

    public void setDia7_5(int dia7_5) {
        this.dia7_5 = dia7_5;
    }

    /**
     * Accessors for the seven standalone Strings dia1 to dia7; they are separate from the CdiaR_C
     * grid, so setDia1 changes neither Cdia1_1 nor any other grid cell.
     */
    public String getDia1() {
        return dia1;
    }

    public void setDia1(String dia1) {
        this.dia1 = dia1;
    }

    public String getDia2() {
        return dia2;
    }

    public void setDia2(String dia2) {
        this.dia2 = dia2;
    }

    public String getDia3() {
        return dia3;
    }

    public void setDia3(String dia3) {
        this.dia3 = dia3;
    }

    public String getDia4() {
        return dia4;
    }

    public void setDia4(String dia4) {
        this.dia4 = dia4;
    }

    public String getDia5() {
        return dia5;
    }

    public void setDia5(String dia5) {
        this.dia5 = dia5;
    }

    public String getDia6() {
        return dia6;
    }

    public void setDia6(String dia6) {
        this.dia6 = dia6;
    }

    public String getDia7() {
        return dia7;
    }

    public void setDia7(String dia7) {
        this.dia7 = dia7;
    }

    /**
     * Second run of int grid accessors, covering columns 6 and 7 of each row plus columns 4 and 5
     * of row 3; with the earlier run, each of the 49 int fields has exactly one getter and one
     * setter.
     */
    public int getDia1_6() {
        return dia1_6;
    }

    public void setDia1_6(int dia1_6) {
        this.dia1_6 = dia1_6;
    }

    public int getDia1_7() {
        return dia1_7;
    }

    public void setDia1_7(int dia1_7) {
        this.dia1_7 = dia1_7;
    }

    public int getDia2_6() {
        return dia2_6;
    }

    public void setDia2_6(int dia2_6) {
        this.dia2_6 = dia2_6;
    }

    public int getDia2_7() {
        return dia2_7;
    }

    public void setDia2_7(int dia2_7) {
        this.dia2_7 = dia2_7;
    }

    /**
     * Row 3, columns 4 to 7, completing that row after its column 1 to 3 accessors above.
     */
    public int getDia3_4() {
        return dia3_4;
    }

    public void setDia3_4(int dia3_4) {
        this.dia3_4 = dia3_4;
    }

    public int getDia3_5() {
        return dia3_5;
    }

    public void setDia3_5(int dia3_5) {
        this.dia3_5 = dia3_5;
    }

    public int getDia3_6() {
        return dia3_6;
    }

    public void setDia3_6(int dia3_6) {
        this.dia3_6 = dia3_6;
    }

    public int getDia3_7() {
        return dia3_7;
    }

    public void setDia3_7(int dia3_7) {
        this.dia3_7 = dia3_7;
    }

    /**
     * Row 4, columns 6 and 7, completing row 4.
     */
    public int getDia4_6() {
        return dia4_6;
    }

    public void setDia4_6(int dia4_6) {
        this.dia4_6 = dia4_6;
    }

    public int getDia4_7() {
        return dia4_7;
    }

    public void setDia4_7(int dia4_7) {
        this.dia4_7 = dia4_7;
    }

    /**
     * Row 5, columns 6 and 7, completing row 5.
     */
    public int getDia5_6() {
        return dia5_6;
    }

    public void setDia5_6(int dia5_6) {
        this.dia5_6 = dia5_6;
    }

    public int getDia5_7() {
        return dia5_7;
    }

    public void setDia5_7(int dia5_7) {
        this.dia5_7 = dia5_7;
    }

    /**
     * Row 6, columns 6 and 7, completing row 6.
     */
    public int getDia6_6() {
        return dia6_6;
    }

    public void setDia6_6(int dia6_6) {
        this.dia6_6 = dia6_6;
    }

    public int getDia6_7() {
        return dia6_7;
    }

    public void setDia6_7(int dia6_7) {
        this.dia6_7 = dia6_7;
    }

    /**
     * Row 7, columns 6 and 7; dia7_7 is filled from the last int argument of either full
     * constructor.
     */
    public int getDia7_6() {
        return dia7_6;
    }

    public void setDia7_6(int dia7_6) {
        this.dia7_6 = dia7_6;
    }

    public int getDia7_7() {
        return dia7_7;
    }

    public void setDia7_7(int dia7_7) {
        this.dia7_7 = dia7_7;
    }

    /**
     * Accessors for the String grid. Method names use a capital D (getCDia1_1) while fields use a
     * lower-case one (Cdia1_1), so search by the method spelling. Setters assign without this.
     * because the parameter starts with a lower-case c and so does not shadow the field; a
     * parameter named exactly like the field would make the assignment a no-op.
     */
    public String getCDia1_1() {
        return Cdia1_1;
    }

    public void setCDia1_1(String cdia1_1) {
        Cdia1_1 = cdia1_1;
    }

    public String getCDia1_2() {
        return Cdia1_2;
    }

    public void setCDia1_2(String cdia1_2) {
        Cdia1_2 = cdia1_2;
    }

    public String getCDia1_3() {
        return Cdia1_3;
    }

    public void setCDia1_3(String cdia1_3) {
        Cdia1_3 = cdia1_3;
    }

    public String getCDia1_4() {
        return Cdia1_4;
    }

    public void setCDia1_4(String cdia1_4) {
        Cdia1_4 = cdia1_4;
    }

    public String getCDia1_5() {
        return Cdia1_5;
    }

    public void setCDia1_5(String cdia1_5) {
        Cdia1_5 = cdia1_5;
    }

    public String getCDia1_6() {
        return Cdia1_6;
    }

    public void setCDia1_6(String cdia1_6) {
        Cdia1_6 = cdia1_6;
    }

    public String getCDia1_7() {
        return Cdia1_7;
    }

    public void setCDia1_7(String cdia1_7) {
        Cdia1_7 = cdia1_7;
    }

    /**
     * Row 2 of the String grid, filled in the constructors from the Ldiaalmuerzo3x arguments.
     */
    public String getCDia2_1() {
        return Cdia2_1;
    }

    public void setCDia2_1(String cdia2_1) {
        Cdia2_1 = cdia2_1;
    }

    public String getCDia2_2() {
        return Cdia2_2;
    }

    public void setCDia2_2(String cdia2_2) {
        Cdia2_2 = cdia2_2;
    }

    public String getCDia2_3() {
        return Cdia2_3;
    }

    public void setCDia2_3(String cdia2_3) {
        Cdia2_3 = cdia2_3;
    }

    public String getCDia2_4() {
        return Cdia2_4;
    }

    public void setCDia2_4(String cdia2_4) {
        Cdia2_4 = cdia2_4;
    }

    public String getCDia2_5() {
        return Cdia2_5;
    }

    public void setCDia2_5(String cdia2_5) {
        Cdia2_5 = cdia2_5;
    }

    public String getCDia2_6() {
        return Cdia2_6;
    }

    public void setCDia2_6(String cdia2_6) {
        Cdia2_6 = cdia2_6;
    }

    public String getCDia2_7() {
        return Cdia2_7;
    }

    public void setCDia2_7(String cdia2_7) {
        Cdia2_7 = cdia2_7;
    }

    /**
     * Row 3, filled in the constructors from the Ldiameriendarara4x arguments.
     */
    public String getCDia3_1() {
        return Cdia3_1;
    }

    public void setCDia3_1(String cdia3_1) {
        Cdia3_1 = cdia3_1;
    }

    public String getCDia3_2() {
        return Cdia3_2;
    }

    public void setCDia3_2(String cdia3_2) {
        Cdia3_2 = cdia3_2;
    }

    public String getCDia3_3() {
        return Cdia3_3;
    }

    public void setCDia3_3(String cdia3_3) {
        Cdia3_3 = cdia3_3;
    }

    public String getCDia3_4() {
        return Cdia3_4;
    }

    public void setCDia3_4(String cdia3_4) {
        Cdia3_4 = cdia3_4;
    }

    public String getCDia3_5() {
        return Cdia3_5;
    }

    public void setCDia3_5(String cdia3_5) {
        Cdia3_5 = cdia3_5;
    }

    public String getCDia3_6() {
        return Cdia3_6;
    }

    public void setCDia3_6(String cdia3_6) {
        Cdia3_6 = cdia3_6;
    }

    public String getCDia3_7() {
        return Cdia3_7;
    }

    public void setCDia3_7(String cdia3_7) {
        Cdia3_7 = cdia3_7;
    }

    /**
     * Row 4, filled in the constructors from the Ldiacena5x arguments.
     */
    public String getCDia4_1() {
        return Cdia4_1;
    }

    public void setCDia4_1(String cdia4_1) {
        Cdia4_1 = cdia4_1;
    }

    public String getCDia4_2() {
        return Cdia4_2;
    }

    public void setCDia4_2(String cdia4_2) {
        Cdia4_2 = cdia4_2;
    }

    public String getCDia4_3() {
        return Cdia4_3;
    }

    public void setCDia4_3(String cdia4_3) {
        Cdia4_3 = cdia4_3;
    }

    public String getCDia4_4() {
        return Cdia4_4;
    }

    public void setCDia4_4(String cdia4_4) {
        Cdia4_4 = cdia4_4;
    }

    public String getCDia4_5() {
        return Cdia4_5;
    }

    public void setCDia4_5(String cdia4_5) {
        Cdia4_5 = cdia4_5;
    }

    public String getCDia4_6() {
        return Cdia4_6;
    }

    public void setCDia4_6(String cdia4_6) {
        Cdia4_6 = cdia4_6;
    }

    public String getCDia4_7() {
        return Cdia4_7;
    }

    public void setCDia4_7(String cdia4_7) {
        Cdia4_7 = cdia4_7;
    }

    /**
     * Row 5, filled in the constructors from the Ldiamerienda6x arguments.
     */
    public String getCDia5_1() {
        return Cdia5_1;
    }

    public void setCDia5_1(String cdia5_1) {
        Cdia5_1 = cdia5_1;
    }

    public String getCDia5_2() {
        return Cdia5_2;
    }

    public void setCDia5_2(String cdia5_2) {
        Cdia5_2 = cdia5_2;
    }

    public String getCDia5_3() {
        return Cdia5_3;
    }

    public void setCDia5_3(String cdia5_3) {
        Cdia5_3 = cdia5_3;
    }

    public String getCDia5_4() {
        return Cdia5_4;
    }

    public void setCDia5_4(String cdia5_4) {
        Cdia5_4 = cdia5_4;
    }

    public String getCDia5_5() {
        return Cdia5_5;
    }

    public void setCDia5_5(String cdia5_5) {
        Cdia5_5 = cdia5_5;
    }

    public String getCDia5_6() {
        return Cdia5_6;
    }

    public void setCDia5_6(String cdia5_6) {
        Cdia5_6 = cdia5_6;
    }

    public String getCDia5_7() {
        return Cdia5_7;
    }

    public void setCDia5_7(String cdia5_7) {
        Cdia5_7 = cdia5_7;
    }

    /**
     * Row 6, filled in the constructors from the Ldiacena7x arguments.
     */
    public String getCDia6_1() {
        return Cdia6_1;
    }

    public void setCDia6_1(String cdia6_1) {
        Cdia6_1 = cdia6_1;
    }

    public String getCDia6_2() {
        return Cdia6_2;
    }

    public void setCDia6_2(String cdia6_2) {
        Cdia6_2 = cdia6_2;
    }

    public String getCDia6_3() {
        return Cdia6_3;
    }

    public void setCDia6_3(String cdia6_3) {
        Cdia6_3 = cdia6_3;
    }

    public String getCDia6_4() {
        return Cdia6_4;
    }

    public void setCDia6_4(String cdia6_4) {
        Cdia6_4 = cdia6_4;
    }

    public String getCDia6_5() {
        return Cdia6_5;
    }

    public void setCDia6_5(String cdia6_5) {
        Cdia6_5 = cdia6_5;
    }

    public String getCDia6_6() {
        return Cdia6_6;
    }

    public void setCDia6_6(String cdia6_6) {
        Cdia6_6 = cdia6_6;
    }

    public String getCDia6_7() {
        return Cdia6_7;
    }

    public void setCDia6_7(String cdia6_7) {
        Cdia6_7 = cdia6_7;
    }

    /**
     * Row 7, filled in the constructors from the Ldiacena8x arguments.
     */
    public String getCDia7_1() {
        return Cdia7_1;
    }

    public void setCDia7_1(String cdia7_1) {
        Cdia7_1 = cdia7_1;
    }

    public String getCDia7_2() {
        return Cdia7_2;
    }

    public void setCDia7_2(String cdia7_2) {
        Cdia7_2 = cdia7_2;
    }

    public String getCDia7_3() {
        return Cdia7_3;
    }

    public void setCDia7_3(String cdia7_3) {
        Cdia7_3 = cdia7_3;
    }

    public String getCDia7_4() {
        return Cdia7_4;
    }

    public void setCDia7_4(String cdia7_4) {
        Cdia7_4 = cdia7_4;
    }

    public String getCDia7_5() {
        return Cdia7_5;
    }

    public void setCDia7_5(String cdia7_5) {
        Cdia7_5 = cdia7_5;
    }

    public String getCDia7_6() {
        return Cdia7_6;
    }

    public void setCDia7_6(String cdia7_6) {
        Cdia7_6 = cdia7_6;
    }

    public String getCDia7_7() {
        return Cdia7_7;
    }

    /**
     * Last accessor of the String grid; in the first constructor Cdia7_7 comes from the final,
     * 110th argument.
     */
    public void setCDia7_7(String cdia7_7) {
        Cdia7_7 = cdia7_7;
    }

    /**
     * Builds one long line with every field except id, in this order: titulo under the label
     * WordGym, image, tiempo, calorias, the int grid row by row, dia1 to dia7, then the String
     * grid row by row. For an instance from the id-only constructor it begins WordGym [ WordGym=0,
     * image=0, tiempo=null, calorias=null, dia1_1=0 and goes on with 0 for every int and null for
     * every String.
     */
    @Override
    public String toString() {
        // String concatenation turns null fields into the text null instead of throwing, so this
        // works on a partly filled record; the label before each value is written by hand and must
        // be updated along with any added or renamed field.
        return "WordGym [ WordGym=" + titulo + ", image=" + image + ", tiempo=" + tiempo+ ", calorias=" + calorias+", dia1_1=" +dia1_1+ ", dia1_2=" + dia1_2 + ", dia1_3=" + dia1_3+ ", dia1_4=" + dia1_4+ ", dia1_5=" + dia1_5 + ", dia1_6=" + dia1_6 + ", dia1_7=" + dia1_7 +", dia2_1=" +dia2_1+ ", dia2_2=" + dia2_2 + ", dia2_3=" + dia2_3+ ", dia2_4=" + dia2_4+ ", dia2_5=" + dia2_5 + ", dia2_6=" + dia2_6 + ", dia2_7=" + dia2_7 +", dia3_1=" +dia3_1+ ", dia3_2=" + dia3_2 + ", dia3_3=" + dia3_3+ ", dia3_4=" + dia3_4+ ", dia3_5=" + dia3_5 + ", dia3_6=" + dia3_6 + ", dia3_7=" + dia3_7 +", dia4_1=" +dia4_1+ ", dia4_2=" + dia4_2 + ", dia4_3=" + dia4_3+ ", dia4_4=" + dia4_4+ ", dia4_5=" + dia4_5 + ", dia4_6=" + dia4_6 + ", dia4_7=" + dia4_7 +", dia5_1=" +dia5_1+ ", dia5_2=" + dia5_2 + ", dia5_3=" + dia5_3+ ", dia5_4=" + dia5_4+ ", dia5_5=" + dia5_5 + ", dia5_6=" + dia5_6 +", dia5_7=" + dia5_7 +", dia6_1=" +dia6_1+ ", dia6_2=" + dia6_2 + ", dia6_3=" + dia6_3+ ", dia6_4=" + dia6_4+ ", dia6_5=" + dia6_5 + ", dia6_6=" + dia6_6+", dia6_7=" + dia6_7 +", dia7_1=" +dia7_1+ ", dia7_2=" + dia7_2 + ", dia7_3=" + dia7_3+ ", dia7_4=" + dia7_4+ ", dia7_5=" + dia7_5 + ", dia7_6=" + dia7_6+", dia7_7=" + dia7_7 +", dia1=" +dia1+ ", dia2=" + dia2 + ", dia3=" + dia3+ ", dia4=" + dia4+ ", dia5=" + dia5 + ", dia6=" + dia6+", dia7=" + dia7 +", Cdia1_1=" +Cdia1_1+ ", Cdia1_2=" + Cdia1_2 + ", Cdia1_3=" + Cdia1_3+ ", Cdia1_4=" + Cdia1_4+ ", Cdia1_5=" + Cdia1_5 + ", Cdia1_6=" + Cdia1_6 + ", Cdia1_7=" + Cdia1_7 +", Cdia2_1=" +Cdia2_1+ ", Cdia2_2=" + Cdia2_2 + ", Cdia2_3=" + Cdia2_3+ ", Cdia2_4=" + Cdia2_4+ ", Cdia2_5=" + Cdia2_5 + ", Cdia2_6=" + Cdia2_6 + ", Cdia2_7=" + Cdia2_7 +", Cdia3_1=" +Cdia3_1+ ", Cdia3_2=" + Cdia3_2 + ", Cdia3_3=" + Cdia3_3+ ", Cdia3_4=" + Cdia3_4+ ", Cdia3_5=" + Cdia3_5 + ", Cdia3_6=" + Cdia3_6 + ", Cdia3_7=" + Cdia3_7 +", Cdia4_1=" +Cdia4_1+ ", Cdia4_2=" + Cdia4_2 + ", Cdia4_3=" + Cdia4_3+ ", Cdia4_4=" + Cdia4_4+ ", Cdia4_5=" + Cdia4_5 + ", Cdia4_6=" + Cdia4_6 +", Cdia4_7=" + Cdia4_7 +", Cdia5_1=" +Cdia5_1+ ", Cdia5_2=" + Cdia5_2 + ", Cdia5_3=" + Cdia5_3+ ", Cdia5_4=" + Cdia5_4+ ", Cdia5_5=" + Cdia5_5 + ", Cdia5_6=" + Cdia5_6+", Cdia5_7=" + Cdia5_7 +", Cdia6_1=" +Cdia6_1+ ", Cdia6_2=" + Cdia6_2 + ", Cdia6_3=" + Cdia6_3+ ", Cdia6_4=" + Cdia6_4+ ", Cdia6_5=" + Cdia6_5 + ", Cdia6_6=" + Cdia6_6+", Cdia6_7=" + Cdia6_7 +", Cdia7_1=" +Cdia7_1+ ", Cdia7_2=" + Cdia7_2 + ", Cdia7_3=" + Cdia7_3+ ", Cdia7_4=" + Cdia7_4+ ", Cdia7_5=" + Cdia7_5 + ", Cdia7_6=" + Cdia7_6+", Cdia7_7=" + Cdia7_7 +" ]";
    }


}
