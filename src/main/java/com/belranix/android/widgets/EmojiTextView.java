/*
 * Shows text in a TextView with emoji code points, and optionally keyword shortcodes, drawn as
 * drawable ImageSpans. Every public apply or set method sends its text to
 * buildEmojiSpannableScaled. That method walks the characters and looks each emoji-range code
 * point up in the static codePointToDrawable table, which is filled once when the class loads. For
 * each hit it attaches an ImageSpan at the drawable's intrinsic size. When shortcodes are on,
 * positions outside the emoji ranges are matched case-insensitively against the keys of
 * EmojiShortcodes.keywordDrawables and covered by a scaled span. The finished builder passes
 * through the optional SpanTransformListener before TextView.setText, so the listener must be set
 * before text is applied.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.branovan.android.R;

import java.util.Map;

import unnamed.ApplicationHolder;
import unnamed.EmojiShortcodes;
import unnamed.SpanTransformListener;

/**
 * A TextView that shows emoji code points, and optionally text shortcodes, as drawable image spans.
 * Use like the setText() method of the parent view.
 */
public class EmojiTextView extends TextView
{

    /* maps emoji code points to drawable resources */
    private static SparseIntArray codePointToDrawable = new SparseIntArray(1024);

    /**
     * Optional hook applied to the built span string just before it reaches TextView; null means
     * the builder is shown as built. The field is read each time text is built, not when it is
     * set, so one instance can change its hook between calls. Text already on screen keeps
     * whatever the previous hook produced.
     */
    private SpanTransformListener listener;

    static {
        // The table is filled once at class load and shared by every instance; the shown code only
        // reads it afterwards through get. There are 1024 put calls, the same as the initial
        // capacity passed above, so the array does not need to grow while filling. SparseIntArray
        // keeps its keys sorted and uses binary search, so insertion order does not affect lookup.
        // Several keys in this first run share one drawable: for example, 9642, 9724 and 9726 all
        // map to e21a.
        codePointToDrawable.put(169, R.drawable.e24e);
        codePointToDrawable.put(174, R.drawable.e24f);
        codePointToDrawable.put(8482, R.drawable.e537);
        codePointToDrawable.put(8598, R.drawable.e237);
        codePointToDrawable.put(8599, R.drawable.e236);
        codePointToDrawable.put(8600, R.drawable.e238);
        codePointToDrawable.put(8601, R.drawable.e239);
        codePointToDrawable.put(9193, R.drawable.e23c);
        codePointToDrawable.put(9194, R.drawable.e23d);
        codePointToDrawable.put(9200, R.drawable.e02d);
        codePointToDrawable.put(9410, R.drawable.e434);
        codePointToDrawable.put(9642, R.drawable.e21a);
        codePointToDrawable.put(9643, R.drawable.e21b);
        codePointToDrawable.put(9654, R.drawable.e23a);
        codePointToDrawable.put(9664, R.drawable.e23b);
        codePointToDrawable.put(9723, R.drawable.e21b);
        codePointToDrawable.put(9724, R.drawable.e21a);
        codePointToDrawable.put(9725, R.drawable.e21b);
        codePointToDrawable.put(9726, R.drawable.e21a);
        codePointToDrawable.put(9728, R.drawable.e04a);
        codePointToDrawable.put(9729, R.drawable.e049);
        codePointToDrawable.put(9742, R.drawable.e009);
        codePointToDrawable.put(9748, R.drawable.e04b);
        codePointToDrawable.put(9749, R.drawable.e045);
        codePointToDrawable.put(9757, R.drawable.e00f);
        codePointToDrawable.put(9786, R.drawable.e414);
        codePointToDrawable.put(9800, R.drawable.e23f);
        codePointToDrawable.put(9801, R.drawable.e240);
        codePointToDrawable.put(9802, R.drawable.e241);
        codePointToDrawable.put(9803, R.drawable.e242);
        codePointToDrawable.put(9804, R.drawable.e243);
        codePointToDrawable.put(9805, R.drawable.e244);
        codePointToDrawable.put(9806, R.drawable.e245);
        codePointToDrawable.put(9807, R.drawable.e246);
        codePointToDrawable.put(9808, R.drawable.e247);
        codePointToDrawable.put(9809, R.drawable.e248);
        codePointToDrawable.put(9810, R.drawable.e249);
        codePointToDrawable.put(9811, R.drawable.e24a);
        codePointToDrawable.put(9824, R.drawable.e20e);
        codePointToDrawable.put(9827, R.drawable.e20f);
        codePointToDrawable.put(9829, R.drawable.e328);
        codePointToDrawable.put(9830, R.drawable.e20d);
        codePointToDrawable.put(9832, R.drawable.e123);
        codePointToDrawable.put(9855, R.drawable.e20a);
        codePointToDrawable.put(9875, R.drawable.e202);
        codePointToDrawable.put(9888, R.drawable.e252);
        codePointToDrawable.put(9889, R.drawable.e13d);
        codePointToDrawable.put(9898, R.drawable.e219);
        codePointToDrawable.put(9899, R.drawable.e219);
        codePointToDrawable.put(9917, R.drawable.e018);
        codePointToDrawable.put(9918, R.drawable.e016);
        codePointToDrawable.put(9924, R.drawable.e048);
        codePointToDrawable.put(9934, R.drawable.e24b);
        codePointToDrawable.put(9940, R.drawable.e137);
        codePointToDrawable.put(9962, R.drawable.e037);
        codePointToDrawable.put(9970, R.drawable.e121);
        codePointToDrawable.put(9971, R.drawable.e014);
        codePointToDrawable.put(9973, R.drawable.e01c);
        codePointToDrawable.put(9978, R.drawable.e122);
        codePointToDrawable.put(9981, R.drawable.e03a);
        codePointToDrawable.put(9986, R.drawable.e313);
        codePointToDrawable.put(9992, R.drawable.e01d);
        codePointToDrawable.put(9993, R.drawable.e103);
        codePointToDrawable.put(9994, R.drawable.e010);
        codePointToDrawable.put(9995, R.drawable.e012);
        codePointToDrawable.put(9996, R.drawable.e011);
        codePointToDrawable.put(9999, R.drawable.e301);
        codePointToDrawable.put(10006, R.drawable.e333);
        codePointToDrawable.put(10024, R.drawable.e32e);
        codePointToDrawable.put(10035, R.drawable.e206);
        codePointToDrawable.put(10036, R.drawable.e205);
        codePointToDrawable.put(10055, R.drawable.e32e);
        codePointToDrawable.put(10060, R.drawable.e333);
        codePointToDrawable.put(10062, R.drawable.e333);
        codePointToDrawable.put(10067, R.drawable.e020);
        codePointToDrawable.put(10068, R.drawable.e336);
        codePointToDrawable.put(10069, R.drawable.e337);
        codePointToDrawable.put(10071, R.drawable.e021);
        codePointToDrawable.put(10084, R.drawable.e022);
        codePointToDrawable.put(10145, R.drawable.e234);
        codePointToDrawable.put(10175, R.drawable.e211);
        codePointToDrawable.put(10548, R.drawable.e236);
        codePointToDrawable.put(10549, R.drawable.e238);
        codePointToDrawable.put(11013, R.drawable.e235);
        codePointToDrawable.put(11014, R.drawable.e232);
        codePointToDrawable.put(11015, R.drawable.e233);
        codePointToDrawable.put(11035, R.drawable.e21a);
        codePointToDrawable.put(11036, R.drawable.e21b);
        codePointToDrawable.put(11088, R.drawable.e32f);
        codePointToDrawable.put(11093, R.drawable.e332);
        codePointToDrawable.put(12349, R.drawable.e12c);
        codePointToDrawable.put(12951, R.drawable.e30d);
        codePointToDrawable.put(12953, R.drawable.e315);
        // Keys from here to the end of this run are above 0xFFFF; for example, 126980 is 0x1f004.
        // In a Java string each of these takes a surrogate pair of two chars. The builder reads
        // them with Character.codePointAt, and its span covers Character.charCount(codePoint),
        // which is 2 for them.
        codePointToDrawable.put(126980, R.drawable.e12d);
        codePointToDrawable.put(127344, R.drawable.e532);
        codePointToDrawable.put(127345, R.drawable.e533);
        codePointToDrawable.put(127358, R.drawable.e535);
        codePointToDrawable.put(127359, R.drawable.e14f);
        codePointToDrawable.put(127374, R.drawable.e534);
        codePointToDrawable.put(127378, R.drawable.e214);
        codePointToDrawable.put(127380, R.drawable.e229);
        codePointToDrawable.put(127381, R.drawable.e212);
        codePointToDrawable.put(127383, R.drawable.e24d);
        codePointToDrawable.put(127385, R.drawable.e213);
        codePointToDrawable.put(127386, R.drawable.e12e);
        codePointToDrawable.put(127489, R.drawable.e203);
        codePointToDrawable.put(127490, R.drawable.e228);
        codePointToDrawable.put(127514, R.drawable.e216);
        codePointToDrawable.put(127535, R.drawable.e22c);
        codePointToDrawable.put(127539, R.drawable.e22b);
        codePointToDrawable.put(127541, R.drawable.e22a);
        codePointToDrawable.put(127542, R.drawable.e215);
        codePointToDrawable.put(127543, R.drawable.e217);
        codePointToDrawable.put(127544, R.drawable.e218);
        codePointToDrawable.put(127545, R.drawable.e227);
        codePointToDrawable.put(127546, R.drawable.e22d);
        codePointToDrawable.put(127568, R.drawable.e226);
        codePointToDrawable.put(127744, R.drawable.e443);
        codePointToDrawable.put(127746, R.drawable.e43c);
        codePointToDrawable.put(127747, R.drawable.e44b);
        codePointToDrawable.put(127748, R.drawable.e04d);
        codePointToDrawable.put(127749, R.drawable.e449);
        codePointToDrawable.put(127750, R.drawable.e146);
        codePointToDrawable.put(127751, R.drawable.e44a);
        codePointToDrawable.put(127752, R.drawable.e44c);
        codePointToDrawable.put(127753, R.drawable.e44b);
        codePointToDrawable.put(127754, R.drawable.e43e);
        codePointToDrawable.put(127756, R.drawable.e44b);
        codePointToDrawable.put(127763, R.drawable.e04c);
        codePointToDrawable.put(127764, R.drawable.e04c);
        codePointToDrawable.put(127769, R.drawable.e04c);
        codePointToDrawable.put(127771, R.drawable.e04c);
        codePointToDrawable.put(127775, R.drawable.e335);
        codePointToDrawable.put(127793, R.drawable.e110);
        codePointToDrawable.put(127796, R.drawable.e307);
        codePointToDrawable.put(127797, R.drawable.e308);
        codePointToDrawable.put(127799, R.drawable.e304);
        codePointToDrawable.put(127800, R.drawable.e030);
        codePointToDrawable.put(127801, R.drawable.e032);
        codePointToDrawable.put(127802, R.drawable.e303);
        codePointToDrawable.put(127803, R.drawable.e305);
        codePointToDrawable.put(127804, R.drawable.e305);
        codePointToDrawable.put(127806, R.drawable.e444);
        codePointToDrawable.put(127807, R.drawable.e110);
        codePointToDrawable.put(127808, R.drawable.e110);
        codePointToDrawable.put(127809, R.drawable.e118);
        codePointToDrawable.put(127810, R.drawable.e119);
        codePointToDrawable.put(127811, R.drawable.e447);
        codePointToDrawable.put(127813, R.drawable.e349);
        codePointToDrawable.put(127814, R.drawable.e34a);
        codePointToDrawable.put(127817, R.drawable.e348);
        codePointToDrawable.put(127818, R.drawable.e346);
        codePointToDrawable.put(127822, R.drawable.e345);
        codePointToDrawable.put(127823, R.drawable.e345);
        codePointToDrawable.put(127827, R.drawable.e347);
        codePointToDrawable.put(127828, R.drawable.e120);
        codePointToDrawable.put(127832, R.drawable.e33d);
        codePointToDrawable.put(127833, R.drawable.e342);
        codePointToDrawable.put(127834, R.drawable.e33e);
        codePointToDrawable.put(127835, R.drawable.e341);
        codePointToDrawable.put(127836, R.drawable.e340);
        codePointToDrawable.put(127837, R.drawable.e33f);
        codePointToDrawable.put(127838, R.drawable.e339);
        codePointToDrawable.put(127839, R.drawable.e33b);
        codePointToDrawable.put(127841, R.drawable.e33c);
        codePointToDrawable.put(127842, R.drawable.e343);
        codePointToDrawable.put(127843, R.drawable.e344);
        codePointToDrawable.put(127846, R.drawable.e33a);
        codePointToDrawable.put(127847, R.drawable.e43f);
        codePointToDrawable.put(127856, R.drawable.e046);
        codePointToDrawable.put(127857, R.drawable.e34c);
        codePointToDrawable.put(127858, R.drawable.e34d);
        codePointToDrawable.put(127859, R.drawable.e147);
        codePointToDrawable.put(127860, R.drawable.e043);
        codePointToDrawable.put(127861, R.drawable.e338);
        codePointToDrawable.put(127862, R.drawable.e30b);
        codePointToDrawable.put(127863, R.drawable.e044);
        codePointToDrawable.put(127864, R.drawable.e044);
        codePointToDrawable.put(127865, R.drawable.e044);
        codePointToDrawable.put(127866, R.drawable.e047);
        codePointToDrawable.put(127867, R.drawable.e30c);
        codePointToDrawable.put(127872, R.drawable.e314);
        codePointToDrawable.put(127873, R.drawable.e112);
        codePointToDrawable.put(127874, R.drawable.e34b);
        codePointToDrawable.put(127875, R.drawable.e445);
        codePointToDrawable.put(127876, R.drawable.e033);
        codePointToDrawable.put(127877, R.drawable.e448);
        codePointToDrawable.put(127878, R.drawable.e117);
        codePointToDrawable.put(127879, R.drawable.e440);
        codePointToDrawable.put(127880, R.drawable.e310);
        codePointToDrawable.put(127881, R.drawable.e312);
        codePointToDrawable.put(127884, R.drawable.e143);
        codePointToDrawable.put(127885, R.drawable.e436);
        codePointToDrawable.put(127886, R.drawable.e438);
        codePointToDrawable.put(127887, R.drawable.e43b);
        codePointToDrawable.put(127888, R.drawable.e442);
        codePointToDrawable.put(127889, R.drawable.e446);
        codePointToDrawable.put(127890, R.drawable.e43a);
        codePointToDrawable.put(127891, R.drawable.e439);
        codePointToDrawable.put(127905, R.drawable.e124);
        codePointToDrawable.put(127906, R.drawable.e433);
        codePointToDrawable.put(127907, R.drawable.e019);
        codePointToDrawable.put(127908, R.drawable.e03c);
        codePointToDrawable.put(127909, R.drawable.e03d);
        codePointToDrawable.put(127910, R.drawable.e507);
        codePointToDrawable.put(127911, R.drawable.e30a);
        codePointToDrawable.put(127912, R.drawable.e502);
        codePointToDrawable.put(127913, R.drawable.e503);
        codePointToDrawable.put(127915, R.drawable.e125);
        codePointToDrawable.put(127916, R.drawable.e324);
        codePointToDrawable.put(127917, R.drawable.e503);
        codePointToDrawable.put(127919, R.drawable.e130);
        codePointToDrawable.put(127920, R.drawable.e133);
        codePointToDrawable.put(127921, R.drawable.e42c);
        codePointToDrawable.put(127925, R.drawable.e03e);
        codePointToDrawable.put(127926, R.drawable.e326);
        codePointToDrawable.put(127927, R.drawable.e040);
        codePointToDrawable.put(127928, R.drawable.e041);
        codePointToDrawable.put(127930, R.drawable.e042);
        codePointToDrawable.put(127932, R.drawable.e326);
        codePointToDrawable.put(127934, R.drawable.e015);
        codePointToDrawable.put(127935, R.drawable.e013);
        codePointToDrawable.put(127936, R.drawable.e42a);
        codePointToDrawable.put(127937, R.drawable.e132);
        codePointToDrawable.put(127939, R.drawable.e115);
        codePointToDrawable.put(127940, R.drawable.e017);
        codePointToDrawable.put(127942, R.drawable.e131);
        codePointToDrawable.put(127944, R.drawable.e42b);
        codePointToDrawable.put(127946, R.drawable.e42d);
        codePointToDrawable.put(127968, R.drawable.e036);
        codePointToDrawable.put(127969, R.drawable.e036);
        codePointToDrawable.put(127970, R.drawable.e038);
        codePointToDrawable.put(127971, R.drawable.e153);
        codePointToDrawable.put(127973, R.drawable.e155);
        codePointToDrawable.put(127974, R.drawable.e14d);
        codePointToDrawable.put(127975, R.drawable.e154);
        codePointToDrawable.put(127976, R.drawable.e158);
        codePointToDrawable.put(127977, R.drawable.e501);
        codePointToDrawable.put(127978, R.drawable.e156);
        codePointToDrawable.put(127979, R.drawable.e157);
        codePointToDrawable.put(127980, R.drawable.e504);
        codePointToDrawable.put(127981, R.drawable.e508);
        codePointToDrawable.put(127982, R.drawable.e30b);
        codePointToDrawable.put(127983, R.drawable.e505);
        codePointToDrawable.put(127984, R.drawable.e506);
        codePointToDrawable.put(128013, R.drawable.e52d);
        codePointToDrawable.put(128014, R.drawable.e134);
        codePointToDrawable.put(128017, R.drawable.e529);
        codePointToDrawable.put(128018, R.drawable.e528);
        codePointToDrawable.put(128020, R.drawable.e52e);
        codePointToDrawable.put(128023, R.drawable.e52f);
        codePointToDrawable.put(128024, R.drawable.e526);
        codePointToDrawable.put(128025, R.drawable.e10a);
        codePointToDrawable.put(128026, R.drawable.e441);
        codePointToDrawable.put(128027, R.drawable.e525);
        codePointToDrawable.put(128031, R.drawable.e019);
        codePointToDrawable.put(128032, R.drawable.e522);
        codePointToDrawable.put(128033, R.drawable.e019);
        codePointToDrawable.put(128035, R.drawable.e523);
        codePointToDrawable.put(128036, R.drawable.e523);
        codePointToDrawable.put(128037, R.drawable.e523);
        codePointToDrawable.put(128038, R.drawable.e521);
        codePointToDrawable.put(128039, R.drawable.e055);
        codePointToDrawable.put(128040, R.drawable.e527);
        codePointToDrawable.put(128041, R.drawable.e052);
        codePointToDrawable.put(128043, R.drawable.e530);
        codePointToDrawable.put(128044, R.drawable.e520);
        codePointToDrawable.put(128045, R.drawable.e053);
        codePointToDrawable.put(128046, R.drawable.e52b);
        codePointToDrawable.put(128047, R.drawable.e050);
        codePointToDrawable.put(128048, R.drawable.e52c);
        codePointToDrawable.put(128049, R.drawable.e04f);
        codePointToDrawable.put(128051, R.drawable.e054);
        codePointToDrawable.put(128052, R.drawable.e01a);
        codePointToDrawable.put(128053, R.drawable.e109);
        codePointToDrawable.put(128054, R.drawable.e052);
        codePointToDrawable.put(128055, R.drawable.e10b);
        codePointToDrawable.put(128056, R.drawable.e531);
        codePointToDrawable.put(128057, R.drawable.e524);
        codePointToDrawable.put(128058, R.drawable.e52a);
        codePointToDrawable.put(128059, R.drawable.e051);
        codePointToDrawable.put(128061, R.drawable.e10b);
        codePointToDrawable.put(128062, R.drawable.e536);
        codePointToDrawable.put(128064, R.drawable.e419);
        codePointToDrawable.put(128066, R.drawable.e41b);
        codePointToDrawable.put(128067, R.drawable.e41a);
        codePointToDrawable.put(128068, R.drawable.e41c);
        codePointToDrawable.put(128069, R.drawable.e409);
        codePointToDrawable.put(128070, R.drawable.e22e);
        codePointToDrawable.put(128071, R.drawable.e22f);
        codePointToDrawable.put(128072, R.drawable.e230);
        codePointToDrawable.put(128073, R.drawable.e231);
        codePointToDrawable.put(128074, R.drawable.e00d);
        codePointToDrawable.put(128075, R.drawable.e41e);
        codePointToDrawable.put(128076, R.drawable.e420);
        codePointToDrawable.put(128077, R.drawable.e00e);
        codePointToDrawable.put(128078, R.drawable.e421);
        codePointToDrawable.put(128079, R.drawable.e41f);
        codePointToDrawable.put(128080, R.drawable.e422);
        codePointToDrawable.put(128081, R.drawable.e10e);
        codePointToDrawable.put(128082, R.drawable.e318);
        codePointToDrawable.put(128084, R.drawable.e302);
        codePointToDrawable.put(128085, R.drawable.e006);
        codePointToDrawable.put(128087, R.drawable.e319);
        codePointToDrawable.put(128088, R.drawable.e321);
        codePointToDrawable.put(128089, R.drawable.e322);
        codePointToDrawable.put(128090, R.drawable.e006);
        codePointToDrawable.put(128092, R.drawable.e323);
        codePointToDrawable.put(128094, R.drawable.e007);
        codePointToDrawable.put(128095, R.drawable.e007);
        codePointToDrawable.put(128096, R.drawable.e13e);
        codePointToDrawable.put(128097, R.drawable.e31a);
        codePointToDrawable.put(128098, R.drawable.e31b);
        codePointToDrawable.put(128099, R.drawable.e536);
        codePointToDrawable.put(128102, R.drawable.e001);
        codePointToDrawable.put(128103, R.drawable.e002);
        codePointToDrawable.put(128104, R.drawable.e004);
        codePointToDrawable.put(128105, R.drawable.e005);
        codePointToDrawable.put(128107, R.drawable.e428);
        codePointToDrawable.put(128110, R.drawable.e152);
        codePointToDrawable.put(128111, R.drawable.e429);
        codePointToDrawable.put(128113, R.drawable.e515);
        codePointToDrawable.put(128114, R.drawable.e516);
        codePointToDrawable.put(128115, R.drawable.e517);
        codePointToDrawable.put(128116, R.drawable.e518);
        codePointToDrawable.put(128117, R.drawable.e519);
        codePointToDrawable.put(128118, R.drawable.e51a);
        codePointToDrawable.put(128119, R.drawable.e51b);
        codePointToDrawable.put(128120, R.drawable.e51c);
        codePointToDrawable.put(128123, R.drawable.e11b);
        codePointToDrawable.put(128124, R.drawable.e04e);
        codePointToDrawable.put(128125, R.drawable.e10c);
        codePointToDrawable.put(128126, R.drawable.e12b);
        codePointToDrawable.put(128127, R.drawable.e11a);
        codePointToDrawable.put(128128, R.drawable.e11c);
        codePointToDrawable.put(128129, R.drawable.e253);
        codePointToDrawable.put(128130, R.drawable.e51e);
        codePointToDrawable.put(128131, R.drawable.e51f);
        codePointToDrawable.put(128132, R.drawable.e31c);
        codePointToDrawable.put(128133, R.drawable.e31d);
        codePointToDrawable.put(128134, R.drawable.e31e);
        codePointToDrawable.put(128135, R.drawable.e31f);
        codePointToDrawable.put(128136, R.drawable.e320);
        codePointToDrawable.put(128137, R.drawable.e13b);
        codePointToDrawable.put(128138, R.drawable.e30f);
        codePointToDrawable.put(128139, R.drawable.e003);
        codePointToDrawable.put(128141, R.drawable.e034);
        codePointToDrawable.put(128142, R.drawable.e035);
        codePointToDrawable.put(128143, R.drawable.e111);
        codePointToDrawable.put(128144, R.drawable.e306);
        codePointToDrawable.put(128145, R.drawable.e425);
        codePointToDrawable.put(128146, R.drawable.e43d);
        codePointToDrawable.put(128147, R.drawable.e327);
        codePointToDrawable.put(128148, R.drawable.e023);
        codePointToDrawable.put(128149, R.drawable.e327);
        codePointToDrawable.put(128150, R.drawable.e327);
        codePointToDrawable.put(128151, R.drawable.e328);
        codePointToDrawable.put(128152, R.drawable.e329);
        codePointToDrawable.put(128153, R.drawable.e32a);
        codePointToDrawable.put(128154, R.drawable.e32b);
        codePointToDrawable.put(128155, R.drawable.e32c);
        codePointToDrawable.put(128156, R.drawable.e32d);
        codePointToDrawable.put(128157, R.drawable.e437);
        codePointToDrawable.put(128158, R.drawable.e327);
        codePointToDrawable.put(128159, R.drawable.e204);
        codePointToDrawable.put(128161, R.drawable.e10f);
        codePointToDrawable.put(128162, R.drawable.e334);
        codePointToDrawable.put(128163, R.drawable.e311);
        codePointToDrawable.put(128164, R.drawable.e13c);
        codePointToDrawable.put(128166, R.drawable.e331);
        codePointToDrawable.put(128167, R.drawable.e331);
        codePointToDrawable.put(128168, R.drawable.e330);
        codePointToDrawable.put(128169, R.drawable.e05a);
        codePointToDrawable.put(128170, R.drawable.e14c);
        codePointToDrawable.put(128171, R.drawable.e407);
        codePointToDrawable.put(128176, R.drawable.e12f);
        codePointToDrawable.put(128177, R.drawable.e149);
        codePointToDrawable.put(128178, R.drawable.e12f);
        codePointToDrawable.put(128181, R.drawable.e12f);
        codePointToDrawable.put(128185, R.drawable.e14a);
        codePointToDrawable.put(128186, R.drawable.e11f);
        codePointToDrawable.put(128187, R.drawable.e00c);
        codePointToDrawable.put(128188, R.drawable.e11e);
        codePointToDrawable.put(128189, R.drawable.e316);
        codePointToDrawable.put(128190, R.drawable.e316);
        codePointToDrawable.put(128191, R.drawable.e126);
        codePointToDrawable.put(128192, R.drawable.e127);
        codePointToDrawable.put(128195, R.drawable.e301);
        codePointToDrawable.put(128196, R.drawable.e301);
        codePointToDrawable.put(128199, R.drawable.e148);
        codePointToDrawable.put(128200, R.drawable.e14a);
        codePointToDrawable.put(128202, R.drawable.e14a);
        codePointToDrawable.put(128203, R.drawable.e301);
        codePointToDrawable.put(128209, R.drawable.e301);
        codePointToDrawable.put(128210, R.drawable.e148);
        codePointToDrawable.put(128211, R.drawable.e148);
        codePointToDrawable.put(128212, R.drawable.e148);
        codePointToDrawable.put(128213, R.drawable.e148);
        codePointToDrawable.put(128214, R.drawable.e148);
        codePointToDrawable.put(128215, R.drawable.e148);
        codePointToDrawable.put(128216, R.drawable.e148);
        codePointToDrawable.put(128217, R.drawable.e148);
        codePointToDrawable.put(128218, R.drawable.e148);
        codePointToDrawable.put(128221, R.drawable.e301);
        codePointToDrawable.put(128222, R.drawable.e009);
        codePointToDrawable.put(128224, R.drawable.e00b);
        codePointToDrawable.put(128225, R.drawable.e14b);
        codePointToDrawable.put(128226, R.drawable.e142);
        codePointToDrawable.put(128227, R.drawable.e317);
        codePointToDrawable.put(128230, R.drawable.e112);
        codePointToDrawable.put(128231, R.drawable.e103);
        codePointToDrawable.put(128232, R.drawable.e103);
        codePointToDrawable.put(128233, R.drawable.e103);
        codePointToDrawable.put(128234, R.drawable.e101);
        codePointToDrawable.put(128235, R.drawable.e101);
        codePointToDrawable.put(128238, R.drawable.e102);
        codePointToDrawable.put(128241, R.drawable.e00a);
        codePointToDrawable.put(128242, R.drawable.e104);
        codePointToDrawable.put(128243, R.drawable.e250);
        codePointToDrawable.put(128244, R.drawable.e251);
        codePointToDrawable.put(128246, R.drawable.e20b);
        codePointToDrawable.put(128247, R.drawable.e008);
        codePointToDrawable.put(128249, R.drawable.e03d);
        codePointToDrawable.put(128250, R.drawable.e12a);
        codePointToDrawable.put(128251, R.drawable.e128);
        codePointToDrawable.put(128252, R.drawable.e129);
        codePointToDrawable.put(128266, R.drawable.e141);
        codePointToDrawable.put(128269, R.drawable.e114);
        codePointToDrawable.put(128270, R.drawable.e114);
        codePointToDrawable.put(128271, R.drawable.e144);
        codePointToDrawable.put(128272, R.drawable.e144);
        codePointToDrawable.put(128273, R.drawable.e03f);
        codePointToDrawable.put(128274, R.drawable.e144);
        codePointToDrawable.put(128275, R.drawable.e145);
        codePointToDrawable.put(128276, R.drawable.e325);
        codePointToDrawable.put(128281, R.drawable.e235);
        codePointToDrawable.put(128285, R.drawable.e24c);
        codePointToDrawable.put(128286, R.drawable.e207);
        codePointToDrawable.put(128293, R.drawable.e11d);
        codePointToDrawable.put(128296, R.drawable.e116);
        codePointToDrawable.put(128299, R.drawable.e113);
        codePointToDrawable.put(128302, R.drawable.e23e);
        codePointToDrawable.put(128303, R.drawable.e23e);
        codePointToDrawable.put(128304, R.drawable.e209);
        codePointToDrawable.put(128305, R.drawable.e031);
        codePointToDrawable.put(128306, R.drawable.e21a);
        codePointToDrawable.put(128307, R.drawable.e21b);
        codePointToDrawable.put(128308, R.drawable.e219);
        codePointToDrawable.put(128309, R.drawable.e21a);
        codePointToDrawable.put(128310, R.drawable.e21b);
        codePointToDrawable.put(128311, R.drawable.e21b);
        codePointToDrawable.put(128312, R.drawable.e21b);
        codePointToDrawable.put(128313, R.drawable.e21b);
        codePointToDrawable.put(128336, R.drawable.e024);
        codePointToDrawable.put(128337, R.drawable.e025);
        codePointToDrawable.put(128338, R.drawable.e026);
        codePointToDrawable.put(128339, R.drawable.e027);
        codePointToDrawable.put(128340, R.drawable.e028);
        codePointToDrawable.put(128341, R.drawable.e029);
        codePointToDrawable.put(128342, R.drawable.e02a);
        codePointToDrawable.put(128343, R.drawable.e02b);
        codePointToDrawable.put(128344, R.drawable.e02c);
        codePointToDrawable.put(128345, R.drawable.e02d);
        codePointToDrawable.put(128346, R.drawable.e02e);
        codePointToDrawable.put(128347, R.drawable.e02f);
        codePointToDrawable.put(128507, R.drawable.e03b);
        codePointToDrawable.put(128508, R.drawable.e509);
        codePointToDrawable.put(128509, R.drawable.e51d);
        codePointToDrawable.put(128513, R.drawable.e404);
        codePointToDrawable.put(128514, R.drawable.e412);
        codePointToDrawable.put(128515, R.drawable.e057);
        codePointToDrawable.put(128516, R.drawable.e415);
        codePointToDrawable.put(128518, R.drawable.e40a);
        codePointToDrawable.put(128521, R.drawable.e405);
        codePointToDrawable.put(128522, R.drawable.e056);
        codePointToDrawable.put(128523, R.drawable.e056);
        codePointToDrawable.put(128524, R.drawable.e40a);
        codePointToDrawable.put(128525, R.drawable.e106);
        codePointToDrawable.put(128527, R.drawable.e402);
        codePointToDrawable.put(128530, R.drawable.e40e);
        codePointToDrawable.put(128531, R.drawable.e108);
        codePointToDrawable.put(128532, R.drawable.e403);
        codePointToDrawable.put(128534, R.drawable.e407);
        codePointToDrawable.put(128536, R.drawable.e418);
        codePointToDrawable.put(128538, R.drawable.e417);
        codePointToDrawable.put(128540, R.drawable.e105);
        codePointToDrawable.put(128541, R.drawable.e409);
        codePointToDrawable.put(128542, R.drawable.e058);
        codePointToDrawable.put(128544, R.drawable.e059);
        codePointToDrawable.put(128545, R.drawable.e416);
        codePointToDrawable.put(128546, R.drawable.e413);
        codePointToDrawable.put(128547, R.drawable.e406);
        codePointToDrawable.put(128548, R.drawable.e404);
        codePointToDrawable.put(128549, R.drawable.e401);
        codePointToDrawable.put(128552, R.drawable.e40b);
        codePointToDrawable.put(128553, R.drawable.e403);
        codePointToDrawable.put(128554, R.drawable.e408);
        codePointToDrawable.put(128555, R.drawable.e406);
        codePointToDrawable.put(128557, R.drawable.e411);
        codePointToDrawable.put(128560, R.drawable.e40f);
        codePointToDrawable.put(128561, R.drawable.e107);
        codePointToDrawable.put(128562, R.drawable.e410);
        codePointToDrawable.put(128563, R.drawable.e40d);
        codePointToDrawable.put(128565, R.drawable.e406);
        codePointToDrawable.put(128567, R.drawable.e40c);
        codePointToDrawable.put(128568, R.drawable.e404);
        codePointToDrawable.put(128569, R.drawable.e412);
        codePointToDrawable.put(128570, R.drawable.e057);
        codePointToDrawable.put(128571, R.drawable.e106);
        codePointToDrawable.put(128572, R.drawable.e404);
        codePointToDrawable.put(128573, R.drawable.e418);
        codePointToDrawable.put(128574, R.drawable.e416);
        codePointToDrawable.put(128575, R.drawable.e413);
        codePointToDrawable.put(128576, R.drawable.e403);
        codePointToDrawable.put(128581, R.drawable.e423);
        codePointToDrawable.put(128582, R.drawable.e424);
        codePointToDrawable.put(128583, R.drawable.e426);
        codePointToDrawable.put(128587, R.drawable.e012);
        codePointToDrawable.put(128588, R.drawable.e427);
        codePointToDrawable.put(128589, R.drawable.e403);
        codePointToDrawable.put(128590, R.drawable.e416);
        codePointToDrawable.put(128591, R.drawable.e41d);
        codePointToDrawable.put(128640, R.drawable.e10d);
        codePointToDrawable.put(128643, R.drawable.e01e);
        codePointToDrawable.put(128644, R.drawable.e435);
        codePointToDrawable.put(128645, R.drawable.e01f);
        codePointToDrawable.put(128647, R.drawable.e434);
        codePointToDrawable.put(128649, R.drawable.e039);
        codePointToDrawable.put(128652, R.drawable.e159);
        codePointToDrawable.put(128655, R.drawable.e150);
        codePointToDrawable.put(128657, R.drawable.e431);
        codePointToDrawable.put(128658, R.drawable.e430);
        codePointToDrawable.put(128659, R.drawable.e432);
        codePointToDrawable.put(128661, R.drawable.e15a);
        codePointToDrawable.put(128663, R.drawable.e01b);
        codePointToDrawable.put(128665, R.drawable.e42e);
        codePointToDrawable.put(128666, R.drawable.e42f);
        codePointToDrawable.put(128674, R.drawable.e202);
        codePointToDrawable.put(128676, R.drawable.e135);
        codePointToDrawable.put(128677, R.drawable.e14e);
        codePointToDrawable.put(128679, R.drawable.e137);
        codePointToDrawable.put(128680, R.drawable.e432);
        codePointToDrawable.put(128684, R.drawable.e30e);
        codePointToDrawable.put(128685, R.drawable.e208);
        codePointToDrawable.put(128690, R.drawable.e136);
        codePointToDrawable.put(128694, R.drawable.e201);
        codePointToDrawable.put(128697, R.drawable.e138);
        codePointToDrawable.put(128698, R.drawable.e139);
        codePointToDrawable.put(128699, R.drawable.e151);
        codePointToDrawable.put(128700, R.drawable.e13a);
        codePointToDrawable.put(128701, R.drawable.e140);
        codePointToDrawable.put(128702, R.drawable.e309);
        codePointToDrawable.put(128704, R.drawable.e13f);
        // This second run covers keys 57345 to 58679, which are 0xe001 to 0xe537 in hex, the same
        // bounds as the last range tested in buildEmojiSpannableScaled. Within each block the hex
        // form of the key reads the same as the drawable name; for example, 57345 is 0xe001 and
        // pairs with e001. No key here falls in the first run's spans (up to 12953, then from
        // 126980), so no put in this run replaces an earlier entry.
        codePointToDrawable.put(57345, R.drawable.e001);
        codePointToDrawable.put(57346, R.drawable.e002);
        codePointToDrawable.put(57347, R.drawable.e003);
        codePointToDrawable.put(57348, R.drawable.e004);
        codePointToDrawable.put(57349, R.drawable.e005);
        codePointToDrawable.put(57350, R.drawable.e006);
        codePointToDrawable.put(57351, R.drawable.e007);
        codePointToDrawable.put(57352, R.drawable.e008);
        codePointToDrawable.put(57353, R.drawable.e009);
        codePointToDrawable.put(57354, R.drawable.e00a);
        codePointToDrawable.put(57355, R.drawable.e00b);
        codePointToDrawable.put(57356, R.drawable.e00c);
        codePointToDrawable.put(57357, R.drawable.e00d);
        codePointToDrawable.put(57358, R.drawable.e00e);
        codePointToDrawable.put(57359, R.drawable.e00f);
        codePointToDrawable.put(57360, R.drawable.e010);
        codePointToDrawable.put(57361, R.drawable.e011);
        codePointToDrawable.put(57362, R.drawable.e012);
        codePointToDrawable.put(57363, R.drawable.e013);
        codePointToDrawable.put(57364, R.drawable.e014);
        codePointToDrawable.put(57365, R.drawable.e015);
        codePointToDrawable.put(57366, R.drawable.e016);
        codePointToDrawable.put(57367, R.drawable.e017);
        codePointToDrawable.put(57368, R.drawable.e018);
        codePointToDrawable.put(57369, R.drawable.e019);
        codePointToDrawable.put(57370, R.drawable.e01a);
        codePointToDrawable.put(57371, R.drawable.e01b);
        codePointToDrawable.put(57372, R.drawable.e01c);
        codePointToDrawable.put(57373, R.drawable.e01d);
        codePointToDrawable.put(57374, R.drawable.e01e);
        codePointToDrawable.put(57375, R.drawable.e01f);
        codePointToDrawable.put(57376, R.drawable.e020);
        codePointToDrawable.put(57377, R.drawable.e021);
        codePointToDrawable.put(57378, R.drawable.e022);
        codePointToDrawable.put(57379, R.drawable.e023);
        codePointToDrawable.put(57380, R.drawable.e024);
        codePointToDrawable.put(57381, R.drawable.e025);
        codePointToDrawable.put(57382, R.drawable.e026);
        codePointToDrawable.put(57383, R.drawable.e027);
        codePointToDrawable.put(57384, R.drawable.e028);
        codePointToDrawable.put(57385, R.drawable.e029);
        codePointToDrawable.put(57386, R.drawable.e02a);
        codePointToDrawable.put(57387, R.drawable.e02b);
        codePointToDrawable.put(57388, R.drawable.e02c);
        codePointToDrawable.put(57389, R.drawable.e02d);
        codePointToDrawable.put(57390, R.drawable.e02e);
        codePointToDrawable.put(57391, R.drawable.e02f);
        codePointToDrawable.put(57392, R.drawable.e030);
        codePointToDrawable.put(57393, R.drawable.e031);
        codePointToDrawable.put(57394, R.drawable.e032);
        codePointToDrawable.put(57395, R.drawable.e033);
        codePointToDrawable.put(57396, R.drawable.e034);
        codePointToDrawable.put(57397, R.drawable.e035);
        codePointToDrawable.put(57398, R.drawable.e036);
        codePointToDrawable.put(57399, R.drawable.e037);
        codePointToDrawable.put(57400, R.drawable.e038);
        codePointToDrawable.put(57401, R.drawable.e039);
        codePointToDrawable.put(57402, R.drawable.e03a);
        codePointToDrawable.put(57403, R.drawable.e03b);
        codePointToDrawable.put(57404, R.drawable.e03c);
        codePointToDrawable.put(57405, R.drawable.e03d);
        codePointToDrawable.put(57406, R.drawable.e03e);
        codePointToDrawable.put(57407, R.drawable.e03f);
        codePointToDrawable.put(57408, R.drawable.e040);
        codePointToDrawable.put(57409, R.drawable.e041);
        codePointToDrawable.put(57410, R.drawable.e042);
        codePointToDrawable.put(57411, R.drawable.e043);
        codePointToDrawable.put(57412, R.drawable.e044);
        codePointToDrawable.put(57413, R.drawable.e045);
        codePointToDrawable.put(57414, R.drawable.e046);
        codePointToDrawable.put(57415, R.drawable.e047);
        codePointToDrawable.put(57416, R.drawable.e048);
        codePointToDrawable.put(57417, R.drawable.e049);
        codePointToDrawable.put(57418, R.drawable.e04a);
        codePointToDrawable.put(57419, R.drawable.e04b);
        codePointToDrawable.put(57420, R.drawable.e04c);
        codePointToDrawable.put(57421, R.drawable.e04d);
        codePointToDrawable.put(57422, R.drawable.e04e);
        codePointToDrawable.put(57423, R.drawable.e04f);
        codePointToDrawable.put(57424, R.drawable.e050);
        codePointToDrawable.put(57425, R.drawable.e051);
        codePointToDrawable.put(57426, R.drawable.e052);
        codePointToDrawable.put(57427, R.drawable.e053);
        codePointToDrawable.put(57428, R.drawable.e054);
        codePointToDrawable.put(57429, R.drawable.e055);
        codePointToDrawable.put(57430, R.drawable.e056);
        codePointToDrawable.put(57431, R.drawable.e057);
        codePointToDrawable.put(57432, R.drawable.e058);
        codePointToDrawable.put(57433, R.drawable.e059);
        codePointToDrawable.put(57434, R.drawable.e05a);
        // The keys jump from 57434 (0xe05a) to 57601 (0xe101). Code points in the gap still pass
        // the isEmoji range test but get 0 from the table, so they stay plain text. Because they
        // took the emoji branch, they are not tried as shortcodes either.
        codePointToDrawable.put(57601, R.drawable.e101);
        codePointToDrawable.put(57602, R.drawable.e102);
        codePointToDrawable.put(57603, R.drawable.e103);
        codePointToDrawable.put(57604, R.drawable.e104);
        codePointToDrawable.put(57605, R.drawable.e105);
        codePointToDrawable.put(57606, R.drawable.e106);
        codePointToDrawable.put(57607, R.drawable.e107);
        codePointToDrawable.put(57608, R.drawable.e108);
        codePointToDrawable.put(57609, R.drawable.e109);
        codePointToDrawable.put(57610, R.drawable.e10a);
        codePointToDrawable.put(57611, R.drawable.e10b);
        codePointToDrawable.put(57612, R.drawable.e10c);
        codePointToDrawable.put(57613, R.drawable.e10d);
        codePointToDrawable.put(57614, R.drawable.e10e);
        codePointToDrawable.put(57615, R.drawable.e10f);
        codePointToDrawable.put(57616, R.drawable.e110);
        codePointToDrawable.put(57617, R.drawable.e111);
        codePointToDrawable.put(57618, R.drawable.e112);
        codePointToDrawable.put(57619, R.drawable.e113);
        codePointToDrawable.put(57620, R.drawable.e114);
        codePointToDrawable.put(57621, R.drawable.e115);
        codePointToDrawable.put(57622, R.drawable.e116);
        codePointToDrawable.put(57623, R.drawable.e117);
        codePointToDrawable.put(57624, R.drawable.e118);
        codePointToDrawable.put(57625, R.drawable.e119);
        codePointToDrawable.put(57626, R.drawable.e11a);
        codePointToDrawable.put(57627, R.drawable.e11b);
        codePointToDrawable.put(57628, R.drawable.e11c);
        codePointToDrawable.put(57629, R.drawable.e11d);
        codePointToDrawable.put(57630, R.drawable.e11e);
        codePointToDrawable.put(57631, R.drawable.e11f);
        codePointToDrawable.put(57632, R.drawable.e120);
        codePointToDrawable.put(57633, R.drawable.e121);
        codePointToDrawable.put(57634, R.drawable.e122);
        codePointToDrawable.put(57635, R.drawable.e123);
        codePointToDrawable.put(57636, R.drawable.e124);
        codePointToDrawable.put(57637, R.drawable.e125);
        codePointToDrawable.put(57638, R.drawable.e126);
        codePointToDrawable.put(57639, R.drawable.e127);
        codePointToDrawable.put(57640, R.drawable.e128);
        codePointToDrawable.put(57641, R.drawable.e129);
        codePointToDrawable.put(57642, R.drawable.e12a);
        codePointToDrawable.put(57643, R.drawable.e12b);
        codePointToDrawable.put(57644, R.drawable.e12c);
        codePointToDrawable.put(57645, R.drawable.e12d);
        codePointToDrawable.put(57646, R.drawable.e12e);
        codePointToDrawable.put(57647, R.drawable.e12f);
        codePointToDrawable.put(57648, R.drawable.e130);
        codePointToDrawable.put(57649, R.drawable.e131);
        codePointToDrawable.put(57650, R.drawable.e132);
        codePointToDrawable.put(57651, R.drawable.e133);
        codePointToDrawable.put(57652, R.drawable.e134);
        codePointToDrawable.put(57653, R.drawable.e135);
        codePointToDrawable.put(57654, R.drawable.e136);
        codePointToDrawable.put(57655, R.drawable.e137);
        codePointToDrawable.put(57656, R.drawable.e138);
        codePointToDrawable.put(57657, R.drawable.e139);
        codePointToDrawable.put(57658, R.drawable.e13a);
        codePointToDrawable.put(57659, R.drawable.e13b);
        codePointToDrawable.put(57660, R.drawable.e13c);
        codePointToDrawable.put(57661, R.drawable.e13d);
        codePointToDrawable.put(57662, R.drawable.e13e);
        codePointToDrawable.put(57663, R.drawable.e13f);
        codePointToDrawable.put(57664, R.drawable.e140);
        codePointToDrawable.put(57665, R.drawable.e141);
        codePointToDrawable.put(57666, R.drawable.e142);
        codePointToDrawable.put(57667, R.drawable.e143);
        codePointToDrawable.put(57668, R.drawable.e144);
        codePointToDrawable.put(57669, R.drawable.e145);
        codePointToDrawable.put(57670, R.drawable.e146);
        codePointToDrawable.put(57671, R.drawable.e147);
        codePointToDrawable.put(57672, R.drawable.e148);
        codePointToDrawable.put(57673, R.drawable.e149);
        codePointToDrawable.put(57674, R.drawable.e14a);
        codePointToDrawable.put(57675, R.drawable.e14b);
        codePointToDrawable.put(57676, R.drawable.e14c);
        codePointToDrawable.put(57677, R.drawable.e14d);
        codePointToDrawable.put(57678, R.drawable.e14e);
        codePointToDrawable.put(57679, R.drawable.e14f);
        codePointToDrawable.put(57680, R.drawable.e150);
        codePointToDrawable.put(57681, R.drawable.e151);
        codePointToDrawable.put(57682, R.drawable.e152);
        codePointToDrawable.put(57683, R.drawable.e153);
        codePointToDrawable.put(57684, R.drawable.e154);
        codePointToDrawable.put(57685, R.drawable.e155);
        codePointToDrawable.put(57686, R.drawable.e156);
        codePointToDrawable.put(57687, R.drawable.e157);
        codePointToDrawable.put(57688, R.drawable.e158);
        codePointToDrawable.put(57689, R.drawable.e159);
        codePointToDrawable.put(57690, R.drawable.e15a);
        // This block runs from 57857 (0xe201) to 57939 (0xe253). The gap after 57690 (0xe15a)
        // behaves like the one before: in range, no entry, left as text.
        codePointToDrawable.put(57857, R.drawable.e201);
        codePointToDrawable.put(57858, R.drawable.e202);
        codePointToDrawable.put(57859, R.drawable.e203);
        codePointToDrawable.put(57860, R.drawable.e204);
        codePointToDrawable.put(57861, R.drawable.e205);
        codePointToDrawable.put(57862, R.drawable.e206);
        codePointToDrawable.put(57863, R.drawable.e207);
        codePointToDrawable.put(57864, R.drawable.e208);
        codePointToDrawable.put(57865, R.drawable.e209);
        codePointToDrawable.put(57866, R.drawable.e20a);
        codePointToDrawable.put(57867, R.drawable.e20b);
        codePointToDrawable.put(57868, R.drawable.e20c);
        codePointToDrawable.put(57869, R.drawable.e20d);
        codePointToDrawable.put(57870, R.drawable.e20e);
        codePointToDrawable.put(57871, R.drawable.e20f);
        codePointToDrawable.put(57872, R.drawable.e210);
        codePointToDrawable.put(57873, R.drawable.e211);
        codePointToDrawable.put(57874, R.drawable.e212);
        codePointToDrawable.put(57875, R.drawable.e213);
        codePointToDrawable.put(57876, R.drawable.e214);
        codePointToDrawable.put(57877, R.drawable.e215);
        codePointToDrawable.put(57878, R.drawable.e216);
        codePointToDrawable.put(57879, R.drawable.e217);
        codePointToDrawable.put(57880, R.drawable.e218);
        codePointToDrawable.put(57881, R.drawable.e219);
        codePointToDrawable.put(57882, R.drawable.e21a);
        codePointToDrawable.put(57883, R.drawable.e21b);
        codePointToDrawable.put(57884, R.drawable.e21c);
        codePointToDrawable.put(57885, R.drawable.e21d);
        codePointToDrawable.put(57886, R.drawable.e21e);
        codePointToDrawable.put(57887, R.drawable.e21f);
        codePointToDrawable.put(57888, R.drawable.e220);
        codePointToDrawable.put(57889, R.drawable.e221);
        codePointToDrawable.put(57890, R.drawable.e222);
        codePointToDrawable.put(57891, R.drawable.e223);
        codePointToDrawable.put(57892, R.drawable.e224);
        codePointToDrawable.put(57893, R.drawable.e225);
        codePointToDrawable.put(57894, R.drawable.e226);
        codePointToDrawable.put(57895, R.drawable.e227);
        codePointToDrawable.put(57896, R.drawable.e228);
        codePointToDrawable.put(57897, R.drawable.e229);
        codePointToDrawable.put(57898, R.drawable.e22a);
        codePointToDrawable.put(57899, R.drawable.e22b);
        codePointToDrawable.put(57900, R.drawable.e22c);
        codePointToDrawable.put(57901, R.drawable.e22d);
        codePointToDrawable.put(57902, R.drawable.e22e);
        codePointToDrawable.put(57903, R.drawable.e22f);
        codePointToDrawable.put(57904, R.drawable.e230);
        codePointToDrawable.put(57905, R.drawable.e231);
        codePointToDrawable.put(57906, R.drawable.e232);
        codePointToDrawable.put(57907, R.drawable.e233);
        codePointToDrawable.put(57908, R.drawable.e234);
        codePointToDrawable.put(57909, R.drawable.e235);
        codePointToDrawable.put(57910, R.drawable.e236);
        codePointToDrawable.put(57911, R.drawable.e237);
        codePointToDrawable.put(57912, R.drawable.e238);
        codePointToDrawable.put(57913, R.drawable.e239);
        codePointToDrawable.put(57914, R.drawable.e23a);
        codePointToDrawable.put(57915, R.drawable.e23b);
        codePointToDrawable.put(57916, R.drawable.e23c);
        codePointToDrawable.put(57917, R.drawable.e23d);
        codePointToDrawable.put(57918, R.drawable.e23e);
        codePointToDrawable.put(57919, R.drawable.e23f);
        codePointToDrawable.put(57920, R.drawable.e240);
        codePointToDrawable.put(57921, R.drawable.e241);
        codePointToDrawable.put(57922, R.drawable.e242);
        codePointToDrawable.put(57923, R.drawable.e243);
        codePointToDrawable.put(57924, R.drawable.e244);
        codePointToDrawable.put(57925, R.drawable.e245);
        codePointToDrawable.put(57926, R.drawable.e246);
        codePointToDrawable.put(57927, R.drawable.e247);
        codePointToDrawable.put(57928, R.drawable.e248);
        codePointToDrawable.put(57929, R.drawable.e249);
        codePointToDrawable.put(57930, R.drawable.e24a);
        codePointToDrawable.put(57931, R.drawable.e24b);
        codePointToDrawable.put(57932, R.drawable.e24c);
        codePointToDrawable.put(57933, R.drawable.e24d);
        codePointToDrawable.put(57934, R.drawable.e24e);
        codePointToDrawable.put(57935, R.drawable.e24f);
        codePointToDrawable.put(57936, R.drawable.e250);
        codePointToDrawable.put(57937, R.drawable.e251);
        codePointToDrawable.put(57938, R.drawable.e252);
        codePointToDrawable.put(57939, R.drawable.e253);
        // This block runs from 58113 (0xe301) to 58189 (0xe34d), one key per step with no holes.
        codePointToDrawable.put(58113, R.drawable.e301);
        codePointToDrawable.put(58114, R.drawable.e302);
        codePointToDrawable.put(58115, R.drawable.e303);
        codePointToDrawable.put(58116, R.drawable.e304);
        codePointToDrawable.put(58117, R.drawable.e305);
        codePointToDrawable.put(58118, R.drawable.e306);
        codePointToDrawable.put(58119, R.drawable.e307);
        codePointToDrawable.put(58120, R.drawable.e308);
        codePointToDrawable.put(58121, R.drawable.e309);
        codePointToDrawable.put(58122, R.drawable.e30a);
        codePointToDrawable.put(58123, R.drawable.e30b);
        codePointToDrawable.put(58124, R.drawable.e30c);
        codePointToDrawable.put(58125, R.drawable.e30d);
        codePointToDrawable.put(58126, R.drawable.e30e);
        codePointToDrawable.put(58127, R.drawable.e30f);
        codePointToDrawable.put(58128, R.drawable.e310);
        codePointToDrawable.put(58129, R.drawable.e311);
        codePointToDrawable.put(58130, R.drawable.e312);
        codePointToDrawable.put(58131, R.drawable.e313);
        codePointToDrawable.put(58132, R.drawable.e314);
        codePointToDrawable.put(58133, R.drawable.e315);
        codePointToDrawable.put(58134, R.drawable.e316);
        codePointToDrawable.put(58135, R.drawable.e317);
        codePointToDrawable.put(58136, R.drawable.e318);
        codePointToDrawable.put(58137, R.drawable.e319);
        codePointToDrawable.put(58138, R.drawable.e31a);
        codePointToDrawable.put(58139, R.drawable.e31b);
        codePointToDrawable.put(58140, R.drawable.e31c);
        codePointToDrawable.put(58141, R.drawable.e31d);
        codePointToDrawable.put(58142, R.drawable.e31e);
        codePointToDrawable.put(58143, R.drawable.e31f);
        codePointToDrawable.put(58144, R.drawable.e320);
        codePointToDrawable.put(58145, R.drawable.e321);
        codePointToDrawable.put(58146, R.drawable.e322);
        codePointToDrawable.put(58147, R.drawable.e323);
        codePointToDrawable.put(58148, R.drawable.e324);
        codePointToDrawable.put(58149, R.drawable.e325);
        codePointToDrawable.put(58150, R.drawable.e326);
        codePointToDrawable.put(58151, R.drawable.e327);
        codePointToDrawable.put(58152, R.drawable.e328);
        codePointToDrawable.put(58153, R.drawable.e329);
        codePointToDrawable.put(58154, R.drawable.e32a);
        codePointToDrawable.put(58155, R.drawable.e32b);
        codePointToDrawable.put(58156, R.drawable.e32c);
        codePointToDrawable.put(58157, R.drawable.e32d);
        codePointToDrawable.put(58158, R.drawable.e32e);
        codePointToDrawable.put(58159, R.drawable.e32f);
        codePointToDrawable.put(58160, R.drawable.e330);
        codePointToDrawable.put(58161, R.drawable.e331);
        codePointToDrawable.put(58162, R.drawable.e332);
        codePointToDrawable.put(58163, R.drawable.e333);
        codePointToDrawable.put(58164, R.drawable.e334);
        codePointToDrawable.put(58165, R.drawable.e335);
        codePointToDrawable.put(58166, R.drawable.e336);
        codePointToDrawable.put(58167, R.drawable.e337);
        codePointToDrawable.put(58168, R.drawable.e338);
        codePointToDrawable.put(58169, R.drawable.e339);
        codePointToDrawable.put(58170, R.drawable.e33a);
        codePointToDrawable.put(58171, R.drawable.e33b);
        codePointToDrawable.put(58172, R.drawable.e33c);
        codePointToDrawable.put(58173, R.drawable.e33d);
        codePointToDrawable.put(58174, R.drawable.e33e);
        codePointToDrawable.put(58175, R.drawable.e33f);
        codePointToDrawable.put(58176, R.drawable.e340);
        codePointToDrawable.put(58177, R.drawable.e341);
        codePointToDrawable.put(58178, R.drawable.e342);
        codePointToDrawable.put(58179, R.drawable.e343);
        codePointToDrawable.put(58180, R.drawable.e344);
        codePointToDrawable.put(58181, R.drawable.e345);
        codePointToDrawable.put(58182, R.drawable.e346);
        codePointToDrawable.put(58183, R.drawable.e347);
        codePointToDrawable.put(58184, R.drawable.e348);
        codePointToDrawable.put(58185, R.drawable.e349);
        codePointToDrawable.put(58186, R.drawable.e34a);
        codePointToDrawable.put(58187, R.drawable.e34b);
        codePointToDrawable.put(58188, R.drawable.e34c);
        codePointToDrawable.put(58189, R.drawable.e34d);
        // This block runs from 58369 (0xe401) to 58444 (0xe44c); values from 0xe34e up to 0xe400
        // have no entry and are left as text.
        codePointToDrawable.put(58369, R.drawable.e401);
        codePointToDrawable.put(58370, R.drawable.e402);
        codePointToDrawable.put(58371, R.drawable.e403);
        codePointToDrawable.put(58372, R.drawable.e404);
        codePointToDrawable.put(58373, R.drawable.e405);
        codePointToDrawable.put(58374, R.drawable.e406);
        codePointToDrawable.put(58375, R.drawable.e407);
        codePointToDrawable.put(58376, R.drawable.e408);
        codePointToDrawable.put(58377, R.drawable.e409);
        codePointToDrawable.put(58378, R.drawable.e40a);
        codePointToDrawable.put(58379, R.drawable.e40b);
        codePointToDrawable.put(58380, R.drawable.e40c);
        codePointToDrawable.put(58381, R.drawable.e40d);
        codePointToDrawable.put(58382, R.drawable.e40e);
        codePointToDrawable.put(58383, R.drawable.e40f);
        codePointToDrawable.put(58384, R.drawable.e410);
        codePointToDrawable.put(58385, R.drawable.e411);
        codePointToDrawable.put(58386, R.drawable.e412);
        codePointToDrawable.put(58387, R.drawable.e413);
        codePointToDrawable.put(58388, R.drawable.e414);
        codePointToDrawable.put(58389, R.drawable.e415);
        codePointToDrawable.put(58390, R.drawable.e416);
        codePointToDrawable.put(58391, R.drawable.e417);
        codePointToDrawable.put(58392, R.drawable.e418);
        codePointToDrawable.put(58393, R.drawable.e419);
        codePointToDrawable.put(58394, R.drawable.e41a);
        codePointToDrawable.put(58395, R.drawable.e41b);
        codePointToDrawable.put(58396, R.drawable.e41c);
        codePointToDrawable.put(58397, R.drawable.e41d);
        codePointToDrawable.put(58398, R.drawable.e41e);
        codePointToDrawable.put(58399, R.drawable.e41f);
        codePointToDrawable.put(58400, R.drawable.e420);
        codePointToDrawable.put(58401, R.drawable.e421);
        codePointToDrawable.put(58402, R.drawable.e422);
        codePointToDrawable.put(58403, R.drawable.e423);
        codePointToDrawable.put(58404, R.drawable.e424);
        codePointToDrawable.put(58405, R.drawable.e425);
        codePointToDrawable.put(58406, R.drawable.e426);
        codePointToDrawable.put(58407, R.drawable.e427);
        codePointToDrawable.put(58408, R.drawable.e428);
        codePointToDrawable.put(58409, R.drawable.e429);
        codePointToDrawable.put(58410, R.drawable.e42a);
        codePointToDrawable.put(58411, R.drawable.e42b);
        codePointToDrawable.put(58412, R.drawable.e42c);
        codePointToDrawable.put(58413, R.drawable.e42d);
        codePointToDrawable.put(58414, R.drawable.e42e);
        codePointToDrawable.put(58415, R.drawable.e42f);
        codePointToDrawable.put(58416, R.drawable.e430);
        codePointToDrawable.put(58417, R.drawable.e431);
        codePointToDrawable.put(58418, R.drawable.e432);
        codePointToDrawable.put(58419, R.drawable.e433);
        codePointToDrawable.put(58420, R.drawable.e434);
        codePointToDrawable.put(58421, R.drawable.e435);
        codePointToDrawable.put(58422, R.drawable.e436);
        codePointToDrawable.put(58423, R.drawable.e437);
        codePointToDrawable.put(58424, R.drawable.e438);
        codePointToDrawable.put(58425, R.drawable.e439);
        codePointToDrawable.put(58426, R.drawable.e43a);
        codePointToDrawable.put(58427, R.drawable.e43b);
        codePointToDrawable.put(58428, R.drawable.e43c);
        codePointToDrawable.put(58429, R.drawable.e43d);
        codePointToDrawable.put(58430, R.drawable.e43e);
        codePointToDrawable.put(58431, R.drawable.e43f);
        codePointToDrawable.put(58432, R.drawable.e440);
        codePointToDrawable.put(58433, R.drawable.e441);
        codePointToDrawable.put(58434, R.drawable.e442);
        codePointToDrawable.put(58435, R.drawable.e443);
        codePointToDrawable.put(58436, R.drawable.e444);
        codePointToDrawable.put(58437, R.drawable.e445);
        codePointToDrawable.put(58438, R.drawable.e446);
        codePointToDrawable.put(58439, R.drawable.e447);
        codePointToDrawable.put(58440, R.drawable.e448);
        codePointToDrawable.put(58441, R.drawable.e449);
        codePointToDrawable.put(58442, R.drawable.e44a);
        codePointToDrawable.put(58443, R.drawable.e44b);
        codePointToDrawable.put(58444, R.drawable.e44c);
        // This last block runs from 58625 (0xe501) to 58679 (0xe537). The top key is exactly the
        // upper bound of the matching isEmoji range, so 0xe538 and above never take the emoji
        // branch.
        codePointToDrawable.put(58625, R.drawable.e501);
        codePointToDrawable.put(58626, R.drawable.e502);
        codePointToDrawable.put(58627, R.drawable.e503);
        codePointToDrawable.put(58628, R.drawable.e504);
        codePointToDrawable.put(58629, R.drawable.e505);
        codePointToDrawable.put(58630, R.drawable.e506);
        codePointToDrawable.put(58631, R.drawable.e507);
        codePointToDrawable.put(58632, R.drawable.e508);
        codePointToDrawable.put(58633, R.drawable.e509);
        codePointToDrawable.put(58634, R.drawable.e50a);
        codePointToDrawable.put(58635, R.drawable.e50b);
        codePointToDrawable.put(58636, R.drawable.e50c);
        codePointToDrawable.put(58637, R.drawable.e50d);
        codePointToDrawable.put(58638, R.drawable.e50e);
        codePointToDrawable.put(58639, R.drawable.e50f);
        codePointToDrawable.put(58640, R.drawable.e510);
        codePointToDrawable.put(58641, R.drawable.e511);
        codePointToDrawable.put(58642, R.drawable.e512);
        codePointToDrawable.put(58643, R.drawable.e513);
        codePointToDrawable.put(58644, R.drawable.e514);
        codePointToDrawable.put(58645, R.drawable.e515);
        codePointToDrawable.put(58646, R.drawable.e516);
        codePointToDrawable.put(58647, R.drawable.e517);
        codePointToDrawable.put(58648, R.drawable.e518);
        codePointToDrawable.put(58649, R.drawable.e519);
        codePointToDrawable.put(58650, R.drawable.e51a);
        codePointToDrawable.put(58651, R.drawable.e51b);
        codePointToDrawable.put(58652, R.drawable.e51c);
        codePointToDrawable.put(58653, R.drawable.e51d);
        codePointToDrawable.put(58654, R.drawable.e51e);
        codePointToDrawable.put(58655, R.drawable.e51f);
        codePointToDrawable.put(58656, R.drawable.e520);
        codePointToDrawable.put(58657, R.drawable.e521);
        codePointToDrawable.put(58658, R.drawable.e522);
        codePointToDrawable.put(58659, R.drawable.e523);
        codePointToDrawable.put(58660, R.drawable.e524);
        codePointToDrawable.put(58661, R.drawable.e525);
        codePointToDrawable.put(58662, R.drawable.e526);
        codePointToDrawable.put(58663, R.drawable.e527);
        codePointToDrawable.put(58664, R.drawable.e528);
        codePointToDrawable.put(58665, R.drawable.e529);
        codePointToDrawable.put(58666, R.drawable.e52a);
        codePointToDrawable.put(58667, R.drawable.e52b);
        codePointToDrawable.put(58668, R.drawable.e52c);
        codePointToDrawable.put(58669, R.drawable.e52d);
        codePointToDrawable.put(58670, R.drawable.e52e);
        codePointToDrawable.put(58671, R.drawable.e52f);
        codePointToDrawable.put(58672, R.drawable.e530);
        codePointToDrawable.put(58673, R.drawable.e531);
        codePointToDrawable.put(58674, R.drawable.e532);
        codePointToDrawable.put(58675, R.drawable.e533);
        codePointToDrawable.put(58676, R.drawable.e534);
        codePointToDrawable.put(58677, R.drawable.e535);
        codePointToDrawable.put(58678, R.drawable.e536);
        // This is the final entry. Static initialization completes before any constructor body
        // runs, so every instance sees the full table.
        codePointToDrawable.put(58679, R.drawable.e537);
    }

    /**
     * Code-only constructor. The table is already built and listener starts null, so text applied
     * straight away is shown exactly as the builder produced it.
     */
    public EmojiTextView(Context context) {
        super(context);
    }

    /**
     * Inflation constructor; manager carries the XML attributes straight to TextView. No custom
     * attributes are read here, so emoji and shortcode behaviour is chosen only by which apply or
     * set method the caller uses.
     */
    public EmojiTextView(Context context, AttributeSet manager) {
        super(context, manager);
    }

    /**
     * Sets text using emoji without short codes.
     *
     * @param text
     */
    public void setEmojiText(String text) {
        // Delegates with shortcodes off, so only code points found in the table become images. A
        // null string is turned into empty text by applyEmojiText and does not reach the builder.
        applyEmojiText(text, false);
    }

    /**
     * Spannable overload. The SpannableStringBuilder made from this text starts with the spans it
     * already carries, so existing styling stays under the new image spans.
     */
    public void setEmojiText(SpannableString text) {
        // Shortcodes are off here, as in the String overload; null input clears the view.
        applyEmojiSpannable(text, false);
    }

    /**
     * Uses the default shortcode scale and no baseline alignment. The useShortcodes flag changes
     * only how positions outside the emoji ranges are handled; emoji code points are spanned
     * either way.
     */
    public void applyEmojiText(String text, boolean useShortcodes) {
        // A null input clears the view to empty text and skips the builder and the listener
        // entirely.
        if (text != null) {
            // super.setText is given the listener's result, or the builder itself when no listener
            // is set.
            super.setText(buildEmojiSpannable(text, useShortcodes, false));
        } else {
            // The empty string is set directly, so no spans and no listener transform apply to it.
            super.setText("");
        }
    }

    /**
     * Same path and defaults as applyEmojiText, but for spannable input, whose existing spans are
     * carried into the builder.
     */
    public void applyEmojiSpannable(SpannableString text, boolean useShortcodes) {
        if (text != null) {
            // Default scale and no baseline alignment, exactly like the String variant.
            super.setText(buildEmojiSpannable(text, useShortcodes, false));
        } else {
            super.setText("");
        }
    }

    /**
     * This is the only entry point that lets the caller choose baseline alignment and scaleFactor.
     * Both settings affect shortcode spans only; code point emoji always use intrinsic size and
     * the default alignment. For example, scaleFactor 0.5 on a 64 by 64 drawable gives 32 by 32
     * bounds, and 0 gives empty bounds.
     */
    public void applyEmojiSpanned(Spanned text, boolean useShortcodes, boolean alignBaseline, double scaleFactor) {
        if (text != null) {
            // Passes the caller's flags straight through to the core builder, skipping the default
            // scale wrapper.
            super.setText(buildEmojiSpannableScaled(text, useShortcodes, alignBaseline, scaleFactor));
        } else {
            // Null handling matches the other apply methods: empty text, no listener call.
            super.setText("");
        }
    }

    /**
     * Builds the styled text with the default shortcode image scale.
     *
     * @param inputText
     * @param useShortcodes
     * @param alignShortcodeToBaseline
     * @return
     */
    private Spanned buildEmojiSpannable(CharSequence inputText, boolean useShortcodes, boolean alignShortcodeToBaseline) {
        // The default scale is about 0.444. A 64-pixel intrinsic drawable becomes (int)(64 ×
        // 0.444…) = 28 pixels, since 28.416 truncates to 28. Every caller in this class passes
        // false for alignment on this path.
        return buildEmojiSpannableScaled(inputText, useShortcodes, alignShortcodeToBaseline, 0.4440000057220459);
    }

    /**
     * Core builder. It copies the input, walks it one char index at a time, and attaches
     * ImageSpans over emoji code points and, when enabled, over matched shortcodes. The characters
     * are kept and the spans only draw images over them, so before the listener runs the result
     * holds the same characters and length as the input. The output type is Spanned, so callers
     * can hand it straight to setText.
     */
    private Spanned buildEmojiSpannableScaled(CharSequence inputText, boolean useShortcodes,
                                              boolean alignShortcodeToBaseline, double scaleFactor) {
        ApplicationHolder.getApp().getApplicationContext();
        // The builder holds a copy of the characters, so spans are set without changing inputText;
        // from here on inputText is only read.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(inputText);

        // A plain String used for substring and equalsIgnoreCase in shortcode matching. Its
        // indexes match the builder's because both hold the same characters.
        String inputString = inputText.toString();
        // The length counts chars, not code points, so a surrogate pair counts as 2; all span ends
        // are bounded by this value.
        int inputSize = stringBuilder.length();

        // The loop moves one char per step, even after a two-char emoji. At the second char of a
        // pair, codePointAt returns the lone low surrogate. Its value, 0xdc00 to 0xdfff, lies
        // between 0x3299 and 0xe001, outside every emoji range, so no second emoji span starts
        // there.
        for (int offset = 0; offset < inputSize; offset++) {
            // At a high surrogate followed by its low partner, this reads the whole code point;
            // for an ordinary char it is just the char value. For example, the pair for 0x1f004 at
            // offset 4 yields 126980 here.
            int codePoint = Character.codePointAt(inputText, offset);

            // code point ranges covered by the emoji table
            boolean isEmoji = (codePoint == 0xa9 ||
                    codePoint == 0xae ||
                    ((codePoint >= 0x2122) && (codePoint <= 0x3299)) ||
                    ((codePoint >= 0x1f004) && (codePoint <= 0x1f6c0)) ||
                    ((codePoint >= 0xe001) && (codePoint <= 0xe537)));

            // x receives the table result below. SparseIntArray.get returns 0 for a missing key,
            // and 0 is never a valid resource id, so 0 doubles as "no entry".
            int x = -1;
            // Emoji-range code points never try shortcodes, even when the table lacks them. For
            // example, 8483 (0x2123) is inside the range, has no entry, and stays plain text.
            if (isEmoji) {
                Drawable drawable;
                // A nonzero result is a drawable id from the static table; zero leaves the
                // character unspanned.
                if ((x = codePointToDrawable.get(codePoint)) != 0) {
                    // The image is loaded through the application object's Resources rather than
                    // this view's context, and it is fetched again for each occurrence.
                    drawable = ApplicationHolder.getApp().getResources().getDrawable(x);
                    // Bounds must be set before drawing, because ImageSpan sizes itself from the
                    // drawable's bounds. Code point emoji use the full intrinsic size, for example
                    // 64 by 64, whatever the text size or scaleFactor.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                    // Default ImageSpan alignment, which is bottom; alignShortcodeToBaseline does
                    // not reach these spans.
                    ImageSpan is = new ImageSpan(drawable);
                    // The span covers 1 char for code points up to 0xFFFF and 2 for larger ones:
                    // 0xa9 covers [offset, offset+1) and 0x1f004 covers [offset, offset+2).
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // image.
                    stringBuilder.setSpan(is, offset, offset + Character.charCount(codePoint), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (useShortcodes) { // try shortcodes
                // A cheap gate before the keyword scan: only a code point that
                // EmojiShortcodes.codePoints contains can start a shortcode. Most characters
                // therefore skip the loop over every keyword entry.
                if (EmojiShortcodes.codePoints.contains(codePoint)) {

                    // Tries every keyword at this offset. The first one that matches, in the map's
                    // own iteration order, wins and ends the scan. So when one key is a prefix of
                    // another, which image appears depends on that order.
                    for (Map.Entry<String, Integer> entry : EmojiShortcodes.keywordDrawables.entrySet()) {

                        // The end index of a candidate match: offset 6 with a 4-char key gives 10.
                        int loopLength = offset + entry.getKey().length();
                        // Keys that would run past the end are skipped, not cut short. With
                        // inputSize 8, offset 6 and a 4-char key, 10 > 8, so substring is never
                        // called out of range. A key that exactly fills the remaining chars, with
                        // its end equal to inputSize, is still tested.
                        if (loopLength > inputSize) {
                            continue;
                        }

                        // The slice has the same length as the key, so the comparison is a
                        // whole-key match anchored at offset, not a search.
                        String subString = inputString.substring(offset, loopLength);

                        // The match ignores case, so input in any mix of upper and lower case
                        // matches the key.
                        if (subString.equalsIgnoreCase(entry.getKey())) {

                            // The image comes from the resource id stored as the matched key's map
                            // value.
                            Drawable drawable = ApplicationHolder.getApp().getResources()
                                    .getDrawable(entry.getValue().intValue());
                            // Scaled bounds, truncated toward zero by the int cast. A 72 by 72
                            // drawable at the default scale gives 31 by 31, since 72 × 0.444 =
                            // 31.97.
                            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scaleFactor),
                                    (int) (drawable.getIntrinsicHeight() * scaleFactor));
                            ImageSpan span;
                            // Baseline alignment puts the image's bottom on the text baseline. The
                            // default otherwise sits it on the line's bottom, below the
                            // descenders.
                            if (alignShortcodeToBaseline) {
                                span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            } else {
                                span = new ImageSpan(drawable);
                            }

                            // The span covers exactly the matched key's chars [offset,
                            // loopLength); the key's text stays underneath the image.
                            stringBuilder.setSpan(span, offset, loopLength,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // skip the rest of the matched shortcode
                            offset += entry.getKey().length() - 1;
                            // The break stops trying other keys at this offset. Together with the
                            // offset adjustment and the loop's own offset++, scanning resumes at
                            // the first char after the key: a 5-char key at offset 3 sets offset
                            // to 7, then 8. Without the adjustment, chars inside a matched key
                            // could start further matches and overlapping spans.
                            break;
                        }
                    }

                }
            }
        }

        // The listener receives the finished builder with every span already set, and its return
        // value is what TextView shows. It runs on every build, including text with no emoji at
        // all, but never for null input.
        if (listener != null) {
            return listener.transform(stringBuilder);
        } else {
            // Without a listener the builder itself is returned; it is already a Spanned, so it
            // fits the return type as is.
            return stringBuilder;
        }
    }

    /**
     * A new listener affects only later builds; text already applied is not rebuilt, so call this
     * before any apply or set method. Passing null turns the hook off.
     */
    public void setListener(SpanTransformListener listener) {
        this.listener = listener;
    }
}
