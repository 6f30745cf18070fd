/*
 * Holds named int constants, one per line, with values that rise by exactly one from 2131361792 to
 * 2131361899 and have no gaps or repeats. The name prefixes split them into three runs, 1001 to
 * 1061, 2001 to 2035 and 3001 to 3012, and each run picks up where the previous one ends. The
 * class has no methods or state, so callers only read these fields. Because each field is a static
 * final int with a literal initializer, Java treats it as a compile-time constant. The compiler
 * copies its value into every class that uses it.
 */
package com.synofen.remotexy2;

/**
 * Since callers hold copies of these values rather than references, changing a number here takes
 * effect elsewhere only once those callers are compiled again. For the same reason, the fields can
 * serve as case labels in a switch.
 */
public final class SoundResources {
    /**
     * The first run starts here and has 61 constants. Within it, the value equals 2131361792 plus
     * the numeric prefix minus 1001. For example, s1010 gives 2131361792 + 9 = 2131361801, which
     * matches its line below.
     */
    public static final int s1001_adara = 2131361792;
    public static final int s1002_aldebaran = 2131361793;
    public static final int s1003_altair = 2131361794;
    public static final int s1004_alya = 2131361795;
    public static final int s1005_antares = 2131361796;
    public static final int s1006_antimony = 2131361797;
    public static final int s1007_argon = 2131361798;
    public static final int s1008_bellatrix = 2131361799;
    public static final int s1009_beryllium = 2131361800;
    public static final int s1010_betelgeuse = 2131361801;
    public static final int s1011_canopus = 2131361802;
    public static final int s1012_capella = 2131361803;
    public static final int s1013_captians_log = 2131361804;
    public static final int s1014_castor = 2131361805;
    public static final int s1015_ceti_alpha = 2131361806;
    public static final int s1016_cobalt = 2131361807;
    public static final int s1017_cricket = 2131361808;
    public static final int s1018_deneb = 2131361809;
    public static final int s1019_doink = 2131361810;
    public static final int s1020_dont_panic = 2131361811;
    public static final int s1021_drip = 2131361812;
    public static final int s1022_electra = 2131361813;
    public static final int s1023_fluorine = 2131361814;
    public static final int s1024_fomalhaut = 2131361815;
    public static final int s1025_helium = 2131361816;
    public static final int s1026_highwire = 2131361817;
    public static final int s1027_hojus = 2131361818;
    public static final int s1028_iridium = 2131361819;
    public static final int s1029_krypton = 2131361820;
    public static final int s1030_lalande = 2131361821;
    public static final int s1031_merope = 2131361822;
    public static final int s1032_mira = 2131361823;
    public static final int s1033_missed = 2131361824;
    public static final int s1034_moonbeam = 2131361825;
    public static final int s1035_palladium = 2131361826;
    public static final int s1036_pixie_dust = 2131361827;
    public static final int s1037_plastic_pipe = 2131361828;
    public static final int s1038_polaris = 2131361829;
    public static final int s1039_pollux = 2131361830;
    public static final int s1040_proxima = 2131361831;
    public static final int s1041_radon = 2131361832;
    public static final int s1042_regulus = 2131361833;
    public static final int s1043_rubidium = 2131361834;
    public static final int s1044_selenium = 2131361835;
    public static final int s1045_shaula = 2131361836;
    public static final int s1046_sirius = 2131361837;
    public static final int s1047_sirrah = 2131361838;
    public static final int s1048_sonar = 2131361839;
    public static final int s1049_space_seed = 2131361840;
    public static final int s1050_spica = 2131361841;
    public static final int s1051_strontium = 2131361842;
    public static final int s1052_syrma = 2131361843;
    public static final int s1053_talitha = 2131361844;
    public static final int s1054_tejat = 2131361845;
    public static final int s1055_thallium = 2131361846;
    public static final int s1056_tinkerbell = 2131361847;
    public static final int s1057_upsilon = 2131361848;
    public static final int s1058_vega = 2131361849;
    public static final int s1059_voila = 2131361850;
    public static final int s1060_xenon = 2131361851;
    /**
     * Last entry of the first run, at 2131361792 + 60 = 2131361852. Adding a constant here would
     * shift every later value by one if the no-gap order is kept.
     */
    public static final int s1061_zirconium = 2131361852;
    /**
     * The second run starts one past the first run's end, at 2131361792 + 61 = 2131361853. Its 35
     * entries end with s2035 at 2131361853 + 34 = 2131361887.
     */
    public static final int s2001_alarm_1 = 2131361853;
    public static final int s2002_alarm_2 = 2131361854;
    public static final int s2003_beep_1 = 2131361855;
    public static final int s2004_beep_2 = 2131361856;
    public static final int s2005_spaceship_alarm_1 = 2131361857;
    public static final int s2006_spaceship_alarm_2 = 2131361858;
    public static final int s2007_spaceship_alarm_3 = 2131361859;
    public static final int s2008_spaceship_alarm_4 = 2131361860;
    public static final int s2009_siren_1 = 2131361861;
    public static final int s2010_siren_2 = 2131361862;
    public static final int s2011_siren_3 = 2131361863;
    public static final int s2012_beep_3 = 2131361864;
    public static final int s2013_car_alarm_1 = 2131361865;
    public static final int s2014_car_alarm_2 = 2131361866;
    public static final int s2015_car_alarm_3 = 2131361867;
    public static final int s2016_car_beeper = 2131361868;
    public static final int s2017_police_siren = 2131361869;
    public static final int s2018_clock_beep_1 = 2131361870;
    public static final int s2019_clock_beep_2 = 2131361871;
    public static final int s2020_clock_beep_3 = 2131361872;
    public static final int s2021_clock_beep_4 = 2131361873;
    public static final int s2022_ringing_alarm = 2131361874;
    public static final int s2023_ringing_bell = 2131361875;
    public static final int s2024_mechanical_clock_ring = 2131361876;
    public static final int s2025_ship_alarm_1 = 2131361877;
    public static final int s2026_ship_alarm_2 = 2131361878;
    public static final int s2027_ship_alarm_3 = 2131361879;
    public static final int s2028_ship_alarm_4 = 2131361880;
    /**
     * This name shares its word with s1048_sonar in the first run, but the two are separate fields
     * with different values, 2131361881 here and 2131361839 there.
     */
    public static final int s2029_sonar = 2131361881;
    public static final int s2030_spaceship_alarm_5 = 2131361882;
    public static final int s2031_spaceship_alarm_6 = 2131361883;
    public static final int s2032_high_tone_alarm = 2131361884;
    public static final int s2033_buzzer_1 = 2131361885;
    public static final int s2034_buzzer_2 = 2131361886;
    public static final int s2035_buzzer_3 = 2131361887;
    /**
     * The third run starts at 2131361888, one past s2035. It holds 12 entries, so s3012 ends at
     * 2131361888 + 11 = 2131361899.
     */
    public static final int s3001_cat_1 = 2131361888;
    public static final int s3002_cat_2 = 2131361889;
    public static final int s3003_cat_3 = 2131361890;
    public static final int s3004_cat_4 = 2131361891;
    public static final int s3005_cock = 2131361892;
    public static final int s3006_dog_1 = 2131361893;
    public static final int s3007_dog_2 = 2131361894;
    public static final int s3008_goat = 2131361895;
    public static final int s3009_horse = 2131361896;
    public static final int s3010_lion = 2131361897;
    public static final int s3011_pig = 2131361898;
    /**
     * Highest value in the class, 2131361899, which is 2131361792 + 107 across all 108 fields. Any
     * new field appended after it would continue at 2131361900 to keep the sequence unbroken.
     */
    public static final int s3012_wolf = 2131361899;
}
