/*
 * Supplies a fixed sequence of 508 Location objects, built from hard-coded numbers, one per call,
 * and starts over after the last one. The constructor fills the list through setupFakeLatLons, and
 * nextLocation then reads it in insertion order, using a call counter taken modulo the list size.
 * The list and the counter are the only state and both belong to the instance, so two simulators
 * replay independently of each other. Construction has to come before any nextLocation call. A
 * second setupFakeLatLons call appends another copy of every entry rather than replacing them.
 */
package com.welbelio.greendriver.utilities;

import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.routing.croute.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns its own list and its own position, so drawing entries from one instance never
 * advances another.
 */
public class FakeLatLonSimulator {
    /**
     * Holds the entries in insertion order. ArrayList keeps duplicates, which matters because many
     * neighbouring entries repeat the same values, and each repeat costs one nextLocation call.
     * The list starts empty and is filled only by setupFakeLatLons.
     */
    private List<Location> fakeLatLons = new ArrayList<>();
    /**
     * Counts the nextLocation calls made on this instance. It starts at zero and nothing here
     * resets it. The entry returned is index modulo the list size. The field has package access,
     * so code in the same package can move playback: setting it to 3 makes the next call return
     * the fourth entry.
     */
    int index = 0;
    /**
     * Fills the list before returning, and nextLocation depends on that: with an empty list the
     * size is 0, and the modulo throws ArithmeticException.
     */
    public FakeLatLonSimulator(Main context) {
        setupFakeLatLons();
    }

    /**
     * Appends 508 entries, one per add call, so each entry's list index is its position in this
     * method: the first add is index 0 and the last is index 507. Reordering, inserting or
     * removing a call shifts every later index and changes what nextLocation returns at each call.
     * The method only appends and never clears. Calling it again on a filled list gives 1016
     * entries that hold the sequence twice, and the wrap-around moves from call 509 to call 1017.
     */
    public void setupFakeLatLons() {
        // Index 0 is returned by the first nextLocation call and again whenever index is a
        // multiple of 508, for example at index 508 and 1016. It therefore directly follows the
        // last entry on every pass.
        fakeLatLons.add(new Location(44.0440149166667, -123.089570733333, 54, 2.16066666666667));
        // Index 1 repeats the first two numbers of index 0 exactly and differs only in the third
        // argument (56 against 54) and the fourth. A consumer that compares only the first two
        // values sees no change between the first and second calls.
        fakeLatLons.add(new Location(44.0440149166667, -123.089570733333, 56, 2.36644444444444));
        // Index 2 keeps the third and fourth values of index 1 and changes only the first two, the
        // reverse of the previous step. Here the first value moves by about 0.000019 and the
        // second by about 0.000064.
        fakeLatLons.add(new Location(44.0440340333333, -123.089506316667, 56, 2.36644444444444));
        fakeLatLons.add(new Location(44.0440410333333, -123.089452783333, 56, 2.52077777777778));
        // At index 4 the third value goes from 56 to 64 and the fourth from 2.52077777777778 to
        // 3.241. Both then stay the same for indices 4 to 6.
        fakeLatLons.add(new Location(44.0440470166667, -123.08938745, 64, 3.241));
        fakeLatLons.add(new Location(44.0440551, -123.089317366667, 64, 3.241));
        fakeLatLons.add(new Location(44.0440517, -123.089266833333, 64, 3.241));
        // At index 7 the third value becomes 66 and stays unchanged for 22 entries, through index
        // 28.
        fakeLatLons.add(new Location(44.0440511833333, -123.0892443, 66, 2.72655555555556));
        fakeLatLons.add(new Location(44.0440468666667, -123.08919905, 66, 2.72655555555556));
        // Indices 9 to 18 are ten identical entries, each with a fourth value of 0, so ten
        // consecutive calls return the same values. On the first pass these are calls 10 to 19; on
        // the second pass they are calls 518 to 527.
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        fakeLatLons.add(new Location(44.0440389166667, -123.089153916667, 66, 0));
        // At index 19 the first two values change again while the fourth stays 0. Through index 28
        // the first two values keep moving even though the fourth argument reads zero.
        fakeLatLons.add(new Location(44.0439131166667, -123.088933183333, 66, 0));
        // Indices 20 to 22 are three identical entries, and indices 24 and 25 below form another
        // identical pair. Every duplicate is kept and returned in its turn.
        fakeLatLons.add(new Location(44.0439005666667, -123.08890625, 66, 0));
        fakeLatLons.add(new Location(44.0439005666667, -123.08890625, 66, 0));
        fakeLatLons.add(new Location(44.0439005666667, -123.08890625, 66, 0));
        fakeLatLons.add(new Location(44.0438710833333, -123.088828566667, 66, 0));
        fakeLatLons.add(new Location(44.0438620166667, -123.08878955, 66, 0));
        fakeLatLons.add(new Location(44.0438620166667, -123.08878955, 66, 0));
        fakeLatLons.add(new Location(44.0438418833333, -123.088696383333, 66, 0));
        fakeLatLons.add(new Location(44.0438336333333, -123.088649716667, 66, 0));
        fakeLatLons.add(new Location(44.0438279333333, -123.08859695, 66, 0));
        // Index 29 has the first non-zero fourth value since index 8, and its third value jumps
        // from 66 to 80. Index 30 then drops back to a fourth value of 0 while its first two
        // values still change.
        fakeLatLons.add(new Location(44.04382865, -123.08855405, 80, 2.21211111111111));
        fakeLatLons.add(new Location(44.0438383166667, -123.088514433333, 80, 0));
        // At index 31 the third value falls from 80 to 54. From here the fourth value stays above
        // zero through index 121.
        fakeLatLons.add(new Location(44.0438528, -123.088478966667, 54, 2.88088888888889));
        fakeLatLons.add(new Location(44.0438688166667, -123.0884399, 54, 2.88088888888889));
        fakeLatLons.add(new Location(44.0439010833333, -123.0883956, 66, 2.21211111111111));
        // At index 34 the third value drops from 66 to 28, and at index 35 it reaches 16, while
        // the fourth value climbs past 5.
        fakeLatLons.add(new Location(44.0439466833333, -123.088358233333, 28, 5.65888888888889));
        fakeLatLons.add(new Location(44.0439937, -123.08833375, 16, 5.19588888888889));
        fakeLatLons.add(new Location(44.04404645, -123.0883089, 16, 5.19588888888889));
        // From index 37 on, the first two arguments are separated by a tab instead of a space.
        // Java treats both as whitespace, so the values and behaviour are unchanged.
        fakeLatLons.add(new Location(44.0441072,	-123.088283316667, 16, 5.60744444444444));
        fakeLatLons.add(new Location(44.0441746,	-123.088261433333, 16, 5.35022222222222));
        fakeLatLons.add(new Location(44.0442436333333,	-123.088240416667, 16, 6.32766666666667));
        fakeLatLons.add(new Location(44.0443410666667,	-123.088254016667, 16, 6.32766666666667));
        // Index 41 begins a stretch, lasting through index 122, where the third value is only 0, 2
        // or 358. In this stretch the first value grows by roughly 0.00009 per entry while the
        // second barely moves; from index 41 to 42, for example, the first value rises by
        // 0.0000924666667.
        fakeLatLons.add(new Location(44.0444298,	-123.088255083333, 0, 8.69411111111111));
        fakeLatLons.add(new Location(44.0445222666667,	-123.088256733333, 0, 9.00277777777778));
        fakeLatLons.add(new Location(44.0446141833333,	-123.088258066667, 0, 8.84844444444444));
        fakeLatLons.add(new Location(44.0447076,	-123.088259183333, 0, 9.31144444444445));
        fakeLatLons.add(new Location(44.0447957,	-123.08825965, 0, 9.20855555555556));
        fakeLatLons.add(new Location(44.0448875833333,	-123.088259833333, 0, 9.20855555555556));
        fakeLatLons.add(new Location(44.0449789166667,	-123.0882606, 0, 9.41433333333334));
        fakeLatLons.add(new Location(44.04507415,	-123.088258133333, 0, 9.41433333333334));
        fakeLatLons.add(new Location(44.0451651,	-123.088254633333, 0, 9.36288888888889));
        fakeLatLons.add(new Location(44.0452554833333,	-123.088250416667, 0, 9.31144444444445));
        fakeLatLons.add(new Location(44.0453450666667,	-123.088244583333, 2, 9.31144444444445));
        fakeLatLons.add(new Location(44.0454323333333,	-123.08823905, 2, 9.31144444444445));
        fakeLatLons.add(new Location(44.04552045,	-123.088240483333, 2, 9.31144444444445));
        fakeLatLons.add(new Location(44.0456082333333,	-123.088241966667, 0, 9.36288888888889));
        fakeLatLons.add(new Location(44.0456963166667,	-123.08824375, 0, 9.36288888888889));
        // At index 56 the third value goes from 0 to 358, and at index 58 it goes back to 0. A
        // consumer that takes plain differences of neighbouring third values sees +358 and then
        // -358 here.
        fakeLatLons.add(new Location(44.0457853166667,	-123.088245466667, 358, 9.41433333333334));
        fakeLatLons.add(new Location(44.0458749833333,	-123.088246, 358, 9.41433333333334));
        fakeLatLons.add(new Location(44.0459643666667,	-123.088244883333, 0, 9.67155555555556));
        fakeLatLons.add(new Location(44.0460537833333,	-123.0882432, 0, 9.67155555555556));
        fakeLatLons.add(new Location(44.0461435,	-123.088240666667, 0, 9.62011111111111));
        fakeLatLons.add(new Location(44.04623295,	-123.088237016667, 0, 9.62011111111111));
        fakeLatLons.add(new Location(44.0463224,	-123.088234916667, 0, 9.62011111111111));
        // At index 63 the fourth value reaches 10.0316666666667, its first value above 10 in the
        // sequence. It then stays between 9.5 and 10.4 up to index 88.
        fakeLatLons.add(new Location(44.0464152333333,	-123.088233983333, 0, 10.0316666666667));
        fakeLatLons.add(new Location(44.046508,	-123.088232266667, 0, 9.98022222222222));
        fakeLatLons.add(new Location(44.0466015333333,	-123.088228966667, 0, 9.92877777777778));
        fakeLatLons.add(new Location(44.0466954333333,	-123.0882239, 0, 9.92877777777778));
        fakeLatLons.add(new Location(44.0467869666667,	-123.088219333333, 0, 9.92877777777778));
        fakeLatLons.add(new Location(44.0468751166667,	-123.088204266667, 0, 9.723));
        fakeLatLons.add(new Location(44.0469617,	-123.088191666667, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0470478833333,	-123.088170466667, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0471336,	-123.088166033333, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0472202,	-123.088159566667, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0473068166667,	-123.088151616667, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.04739365,	-123.088142483333, 0, 9.56866666666667));
        fakeLatLons.add(new Location(44.04748025,	-123.088137516667, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0475679,	-123.0881347, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0476562166667,	-123.088135183333, 358, 9.77444444444444));
        fakeLatLons.add(new Location(44.04774495,	-123.0881353, 358, 9.723));
        fakeLatLons.add(new Location(44.04783335,	-123.088135966667, 358, 9.62011111111111));
        fakeLatLons.add(new Location(44.0479196333333,	-123.088137616667, 358, 9.62011111111111));
        fakeLatLons.add(new Location(44.0480079,	-123.0881368, 358, 9.62011111111111));
        fakeLatLons.add(new Location(44.0480955333333,	-123.08813535, 0, 9.56866666666667));
        fakeLatLons.add(new Location(44.0481862833333,	-123.088124916667, 0, 9.67155555555556));
        fakeLatLons.add(new Location(44.0482773666667,	-123.088116666667, 0, 10.1345555555556));
        fakeLatLons.add(new Location(44.0483715666667,	-123.0881085, 0, 9.98022222222222));
        fakeLatLons.add(new Location(44.0484670166667,	-123.088104433333, 0, 10.3917777777778));
        fakeLatLons.add(new Location(44.0485632166667,	-123.08810095, 0, 10.2888888888889));
        fakeLatLons.add(new Location(44.0486641333333,	-123.088100083333, 0, 10.3917777777778));
        fakeLatLons.add(new Location(44.0487658666667,	-123.088102483333, 0, 10.9576666666667));
        fakeLatLons.add(new Location(44.04886685,	-123.08810245, 358, 10.8033333333333));
        // Index 91 is the first entry whose fourth value, 11.0091111111111, exceeds 11.
        fakeLatLons.add(new Location(44.04896825,	-123.0881025, 0, 11.0091111111111));
        fakeLatLons.add(new Location(44.04906905,	-123.0881002, 0, 10.9576666666667));
        fakeLatLons.add(new Location(44.0491692,	-123.08809705, 0, 10.9062222222222));
        fakeLatLons.add(new Location(44.0492693,	-123.08809355, 0, 10.8547777777778));
        fakeLatLons.add(new Location(44.04936845,	-123.0880902, 0, 10.8547777777778));
        fakeLatLons.add(new Location(44.0494671833333,	-123.088087766667, 0, 10.9062222222222));
        fakeLatLons.add(new Location(44.0495643833333,	-123.088086883333, 0, 10.5461111111111));
        fakeLatLons.add(new Location(44.0496618,	-123.088088316667, 0, 10.649));
        // Indices 99 to 118 all carry 358 in the third argument, twenty consecutive entries.
        fakeLatLons.add(new Location(44.0497599833333,	-123.088094216667, 358, 10.8033333333333));
        fakeLatLons.add(new Location(44.0498576,	-123.088098933333, 358, 10.7004444444445));
        fakeLatLons.add(new Location(44.0499522666667,	-123.0881019, 358, 10.4432222222222));
        fakeLatLons.add(new Location(44.05004545,	-123.088103866667, 358, 10.3403333333333));
        fakeLatLons.add(new Location(44.05013805,	-123.088104583333, 358, 10.3917777777778));
        fakeLatLons.add(new Location(44.0502303166667,	-123.088101066667, 358, 10.3917777777778));
        fakeLatLons.add(new Location(44.0503218833333,	-123.088097683333, 358, 10.3403333333333));
        fakeLatLons.add(new Location(44.05041355,	-123.088096566667, 358, 10.2374444444444));
        fakeLatLons.add(new Location(44.0505048,	-123.088092266667, 358, 10.186));
        fakeLatLons.add(new Location(44.0505966666667,	-123.08809035, 358, 10.0831111111111));
        fakeLatLons.add(new Location(44.0506898666667,	-123.088092816667, 358, 10.186));
        fakeLatLons.add(new Location(44.0507841166667,	-123.088098816667, 358, 10.2374444444444));
        fakeLatLons.add(new Location(44.0508802166667,	-123.088106216667, 358, 10.5975555555556));
        fakeLatLons.add(new Location(44.05097715,	-123.0881153, 358, 10.4946666666667));
        fakeLatLons.add(new Location(44.0510754333333,	-123.088123216667, 358, 10.5975555555556));
        fakeLatLons.add(new Location(44.0511736166667,	-123.088127933333, 358, 10.5461111111111));
        fakeLatLons.add(new Location(44.0512746,	-123.088131566667, 358, 10.5975555555556));
        fakeLatLons.add(new Location(44.05138475,	-123.08813215, 358, 10.8033333333333));
        fakeLatLons.add(new Location(44.0514935666667,	-123.08812685, 358, 10.7004444444445));
        fakeLatLons.add(new Location(44.0516026666667,	-123.08812225, 358, 9.98022222222222));
        // At index 119 the third value returns to 0. The fourth value stays at 9.51722222222222
        // for three entries before index 122 sets it to 0.
        fakeLatLons.add(new Location(44.0517126166667,	-123.08811765, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0518232833333,	-123.0881148, 0, 9.51722222222222));
        fakeLatLons.add(new Location(44.0518738833333,	-123.088114966667, 0, 9.51722222222222));
        // Index 122 repeats the first two values of index 121 exactly, with a fourth value of 0.
        // The same pattern, a repeated pair of first two values whose later copy has 0, appears
        // again at indices 140 and 141, 154 and 155, and 414 and 415.
        fakeLatLons.add(new Location(44.0518738833333,	-123.088114966667, 0, 0));
        // At index 123 the first value jumps by exactly 0.0002 from index 122 (44.0518738833333 to
        // 44.0520738833333). That is larger than the roughly 0.0001 steps just before it, and the
        // third value moves to 348.
        fakeLatLons.add(new Location(44.0520738833333,	-123.08813185, 348, 1.74911111111111));
        // Over indices 124 to 127 the third value steps through 348, 354, 358 and 0, while the
        // fourth climbs from 0 to 6.27622222222222.
        fakeLatLons.add(new Location(44.0521095,	-123.088135916667, 348, 0));
        fakeLatLons.add(new Location(44.0521613333333,	-123.088138116667, 354, 4.99011111111111));
        fakeLatLons.add(new Location(44.05221965,	-123.088137316667, 358, 5.76177777777778));
        fakeLatLons.add(new Location(44.0522820166667,	-123.08813395, 0, 6.27622222222222));
        fakeLatLons.add(new Location(44.0523493666667,	-123.088130016667, 0, 6.63633333333333));
        fakeLatLons.add(new Location(44.0524236,	-123.088127716667, 0, 6.482));
        fakeLatLons.add(new Location(44.0524996,	-123.088126116667, 0, 7.35655555555556));
        fakeLatLons.add(new Location(44.0525736,	-123.088125483333, 0, 7.09933333333333));
        fakeLatLons.add(new Location(44.0526445833333,	-123.088125016667, 0, 6.99644444444445));
        fakeLatLons.add(new Location(44.0527149,	-123.0881243, 0, 6.89355555555556));
        fakeLatLons.add(new Location(44.0527822333333,	-123.088125083333, 0, 6.99644444444445));
        fakeLatLons.add(new Location(44.05284815,	-123.088123766667, 0, 6.68777777777778));
        fakeLatLons.add(new Location(44.0529148,	-123.088121183333, 0, 6.68777777777778));
        // At index 137 the third value becomes 2, and at index 139 it becomes 4. The fourth value
        // falls to 4.78433333333333 at indices 139 and 140 before the zero at index 141.
        fakeLatLons.add(new Location(44.0529809666667,	-123.0881222, 2, 6.58488888888889));
        fakeLatLons.add(new Location(44.0530298333333,	-123.088113566667, 2, 6.63633333333333));
        fakeLatLons.add(new Location(44.0530632,	-123.0881033, 4, 4.78433333333333));
        fakeLatLons.add(new Location(44.0530875833333,	-123.088101116667, 4, 4.78433333333333));
        fakeLatLons.add(new Location(44.0530875833333,	-123.088101116667, 4, 0));
        // At index 142 the third value jumps from 4 to 268 in one step. The second value decreases
        // by about 0.000276 (-123.088101116667 to -123.0883776), while the first changes by only
        // about 0.000133. After this the first value stays near 44.0532 for a long run.
        fakeLatLons.add(new Location(44.0532203333333,	-123.0883776, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.0532193166667,	-123.088533183333, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.0532188666667,	-123.088669616667, 268, 8.74555555555556));
        fakeLatLons.add(new Location(44.0532177333333,	-123.088784566667, 268, 9.00277777777778));
        fakeLatLons.add(new Location(44.0532164,	-123.088894083333, 268, 9.00277777777778));
        fakeLatLons.add(new Location(44.05322495,	-123.089028933333, 268, 9.00277777777778));
        fakeLatLons.add(new Location(44.0532228333333,	-123.089154166667, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.05322595,	-123.089268266667, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.0532262833333,	-123.089376033333, 264, 8.43688888888889));
        fakeLatLons.add(new Location(44.0532316333333,	-123.0893791, 264, 8.43688888888889));
        // At index 152 the fourth value drops from 8.43688888888889 to 3.34388888888889 and holds
        // there for three entries before index 155 sets it to 0.
        fakeLatLons.add(new Location(44.0532328,	-123.089391283333, 266, 3.34388888888889));
        fakeLatLons.add(new Location(44.0532385666667,	-123.0894492, 266, 3.34388888888889));
        fakeLatLons.add(new Location(44.0532407333333,	-123.089451266667, 266, 3.34388888888889));
        fakeLatLons.add(new Location(44.0532407333333,	-123.089451266667, 266, 0));
        // At index 156, after the zero at index 155, the fourth value resumes at 6.63633333333333,
        // and the third value moves from 266 to 262.
        fakeLatLons.add(new Location(44.0532471666667,	-123.0897492, 262, 6.63633333333333));
        fakeLatLons.add(new Location(44.0532413166667,	-123.0898076, 262, 4.99011111111111));
        fakeLatLons.add(new Location(44.0532325333333,	-123.08988285, 262, 4.93866666666667));
        fakeLatLons.add(new Location(44.0532258666667,	-123.0899645, 262, 5.71033333333333));
        fakeLatLons.add(new Location(44.053219,	-123.090048716667, 262, 5.65888888888889));
        fakeLatLons.add(new Location(44.0532157166667,	-123.090145833333, 264, 7.20222222222222));
        fakeLatLons.add(new Location(44.0532118833333,	-123.090243133333, 264, 7.20222222222222));
        fakeLatLons.add(new Location(44.0532091833333,	-123.090343183333, 264, 7.04788888888889));
        fakeLatLons.add(new Location(44.0532050833333,	-123.090442516667, 266, 7.09933333333333));
        fakeLatLons.add(new Location(44.0532008166667,	-123.090541066667, 266, 7.04788888888889));
        fakeLatLons.add(new Location(44.0531950833333,	-123.0906365, 266, 7.20222222222222));
        fakeLatLons.add(new Location(44.0531933333333,	-123.090739316667, 266, 7.09933333333333));
        // At index 168 the fourth value rises from 7.09933333333333 to 8.38544444444445 and the
        // third value from 266 to 268. Over the next entries the second value shrinks by roughly
        // 0.0001 to 0.00014 per entry.
        fakeLatLons.add(new Location(44.0531993833333,	-123.090859316667, 268, 8.38544444444445));
        fakeLatLons.add(new Location(44.0531985833333,	-123.090961816667, 268, 8.334));
        fakeLatLons.add(new Location(44.0532049166667,	-123.0910845, 268, 8.334));
        fakeLatLons.add(new Location(44.0532152,	-123.0912207, 268, 8.95133333333333));
        fakeLatLons.add(new Location(44.0532195833333,	-123.091342683333, 268, 8.797));
        fakeLatLons.add(new Location(44.0532220833333,	-123.09145995, 268, 8.69411111111111));
        fakeLatLons.add(new Location(44.0532242,	-123.091575383333, 268, 8.64266666666667));
        fakeLatLons.add(new Location(44.0532226333333,	-123.091685916667, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.0532206666667,	-123.091796433333, 268, 8.59122222222222));
        fakeLatLons.add(new Location(44.0532195666667,	-123.091906033333, 268, 8.59122222222222));
        fakeLatLons.add(new Location(44.0532201333333,	-123.092014583333, 268, 8.48833333333333));
        fakeLatLons.add(new Location(44.0532244666667,	-123.092130383333, 268, 8.48833333333333));
        // Indices 180 to 191 all carry 270 in the third argument, while the second value shrinks
        // by about 0.00012 per entry; from index 180 to 181 it changes by 0.000117.
        fakeLatLons.add(new Location(44.0532277333333,	-123.092244883333, 270, 8.69411111111111));
        fakeLatLons.add(new Location(44.0532317833333,	-123.092361883333, 270, 8.74555555555556));
        fakeLatLons.add(new Location(44.0532363166667,	-123.092479733333, 270, 8.74555555555556));
        fakeLatLons.add(new Location(44.0532403666667,	-123.0925968, 270, 8.89988888888889));
        fakeLatLons.add(new Location(44.0532423,	-123.092717783333, 270, 8.84844444444444));
        fakeLatLons.add(new Location(44.0532393666667,	-123.092842316667, 270, 9.05422222222222));
        fakeLatLons.add(new Location(44.0532365333333,	-123.092963783333, 270, 9.05422222222222));
        fakeLatLons.add(new Location(44.0532321166667,	-123.0930899, 270, 9.15711111111111));
        fakeLatLons.add(new Location(44.0532270333333,	-123.0932173, 270, 9.41433333333334));
        fakeLatLons.add(new Location(44.0532192666667,	-123.093348683333, 270, 9.41433333333334));
        fakeLatLons.add(new Location(44.0532138666667,	-123.093477133333, 270, 9.82588888888889));
        fakeLatLons.add(new Location(44.0532061833333,	-123.093602016667, 270, 9.77444444444444));
        fakeLatLons.add(new Location(44.0531965,	-123.0937252, 266, 9.31144444444445));
        fakeLatLons.add(new Location(44.0531878333333,	-123.093851416667, 266, 9.31144444444445));
        fakeLatLons.add(new Location(44.0531811333333,	-123.093981016667, 268, 9.56866666666667));
        fakeLatLons.add(new Location(44.0531756666667,	-123.094111483333, 268, 9.56866666666667));
        fakeLatLons.add(new Location(44.0531731333333,	-123.094242433333, 268, 9.56866666666667));
        fakeLatLons.add(new Location(44.05317055,	-123.0943714, 268, 9.56866666666667));
        fakeLatLons.add(new Location(44.0531664333333,	-123.094494633333, 266, 9.51722222222222));
        fakeLatLons.add(new Location(44.0531669,	-123.094621766667, 266, 9.51722222222222));
        fakeLatLons.add(new Location(44.0531675833333,	-123.09475055, 266, 9.46577777777778));
        fakeLatLons.add(new Location(44.0531648166667,	-123.094874066667, 266, 9.51722222222222));
        fakeLatLons.add(new Location(44.053172,	-123.094999983333, 266, 9.51722222222222));
        fakeLatLons.add(new Location(44.0531725333333,	-123.095124283333, 266, 9.31144444444445));
        fakeLatLons.add(new Location(44.0531744,	-123.09524735, 266, 9.31144444444445));
        fakeLatLons.add(new Location(44.0531817833333,	-123.09535755, 268, 9.00277777777778));
        fakeLatLons.add(new Location(44.0531869333333,	-123.09546625, 268, 9.00277777777778));
        fakeLatLons.add(new Location(44.05319335,	-123.0955615, 270, 8.38544444444445));
        fakeLatLons.add(new Location(44.0532003166667,	-123.095654433333, 270, 8.38544444444445));
        fakeLatLons.add(new Location(44.0532082166666,	-123.09573895, 270, 8.38544444444445));
        fakeLatLons.add(new Location(44.0532139166667,	-123.09582715, 270, 7.408));
        fakeLatLons.add(new Location(44.0532310666667,	-123.0959224, 270, 7.408));
        fakeLatLons.add(new Location(44.0532490833333,	-123.096023833333, 270, 7.871));
        fakeLatLons.add(new Location(44.0532549,	-123.096130766667, 270, 8.23111111111111));
        fakeLatLons.add(new Location(44.0532575666667,	-123.096241016667, 270, 8.334));
        fakeLatLons.add(new Location(44.0532572166667,	-123.096353633333, 270, 8.43688888888889));
        fakeLatLons.add(new Location(44.05325315,	-123.096467233333, 270, 8.38544444444445));
        fakeLatLons.add(new Location(44.0532517166667,	-123.096584466667, 268, 8.53977777777778));
        fakeLatLons.add(new Location(44.0532498166667,	-123.09671315, 268, 8.59122222222222));
        fakeLatLons.add(new Location(44.0532487666667,	-123.0968462, 268, 9.46577777777778));
        fakeLatLons.add(new Location(44.0532474666667,	-123.096982766667, 268, 9.31144444444445));
        fakeLatLons.add(new Location(44.0532485833333,	-123.097124316667, 268, 9.67155555555556));
        fakeLatLons.add(new Location(44.0532530666667,	-123.09727545, 268, 9.51722222222222));
        // At index 223 the fourth value, 10.5975555555556, is above 10 for the first time since
        // index 117.
        fakeLatLons.add(new Location(44.0532561666667,	-123.097432116667, 268, 10.5975555555556));
        fakeLatLons.add(new Location(44.0532577166667,	-123.09758695, 268, 10.8547777777778));
        fakeLatLons.add(new Location(44.05325645,	-123.0977386, 268, 10.9576666666667));
        fakeLatLons.add(new Location(44.0532556666667,	-123.097888133333, 268, 10.9062222222222));
        fakeLatLons.add(new Location(44.0532551166667,	-123.098036033333, 268, 11.0605555555556));
        fakeLatLons.add(new Location(44.0532560166667,	-123.098183533333, 268, 11.0605555555556));
        fakeLatLons.add(new Location(44.0532628333333,	-123.098336483333, 268, 11.112));
        fakeLatLons.add(new Location(44.0532710166667,	-123.098490933333, 270, 11.6264444444445));
        fakeLatLons.add(new Location(44.0532795333333,	-123.0986417, 270, 11.6264444444445));
        fakeLatLons.add(new Location(44.0532892833333,	-123.09879555, 272, 11.6778888888889));
        fakeLatLons.add(new Location(44.0532969,	-123.098946616667, 272, 11.7807777777778));
        fakeLatLons.add(new Location(44.0533244833333,	-123.0991305, 272, 11.7807777777778));
        // Index 235 has the first fourth value above 13 in the list, 13.4784444444444.
        fakeLatLons.add(new Location(44.0533463166667,	-123.099303683333, 274, 13.4784444444444));
        fakeLatLons.add(new Location(44.0533643666667,	-123.099474666667, 274, 13.3755555555556));
        fakeLatLons.add(new Location(44.0533801,	-123.099642933333, 274, 13.1697777777778));
        fakeLatLons.add(new Location(44.0533958333333,	-123.099808216667, 274, 13.1697777777778));
        fakeLatLons.add(new Location(44.0534526833333,	-123.099987933333, 274, 12.7582222222222));
        // At index 240 the third value jumps from 274 to 288, and the fourth reaches
        // 14.0443333333333. Over indices 240 to 248 the third value climbs through 288, 290, 292
        // and 300 to 350.
        fakeLatLons.add(new Location(44.0535090666667,	-123.100162633333, 288, 14.0443333333333));
        fakeLatLons.add(new Location(44.0535623166667,	-123.100324133333, 288, 14.0443333333333));
        fakeLatLons.add(new Location(44.0536140833333,	-123.100466383333, 290, 13.2726666666667));
        fakeLatLons.add(new Location(44.0536646833333,	-123.100589283333, 290, 12.0894444444444));
        fakeLatLons.add(new Location(44.0537116,	-123.1007146, 292, 11.6778888888889));
        // At index 245 the first value rises by about 0.000228 in one entry (44.0537116 to
        // 44.0539399166667), more than in the entries around it. The third and fourth values
        // repeat those of index 244.
        fakeLatLons.add(new Location(44.0539399166667,	-123.10076935, 292, 11.6778888888889));
        fakeLatLons.add(new Location(44.0540829166667,	-123.10084815, 300, 15.742));
        fakeLatLons.add(new Location(44.0542408333333,	-123.1008849, 300, 15.742));
        // At index 248 the third value jumps from 300 to 350, and the fourth value passes 16. From
        // here the first value rises by roughly 0.00016 to 0.0002 per entry.
        fakeLatLons.add(new Location(44.0544399,	-123.1008385, 350, 16.205));
        fakeLatLons.add(new Location(44.0546163,	-123.100831083333, 350, 16.205));
        fakeLatLons.add(new Location(44.0547793,	-123.100828716667, 350, 15.7934444444444));
        fakeLatLons.add(new Location(44.0549349666667,	-123.100824116667, 350, 15.7934444444444));
        fakeLatLons.add(new Location(44.0550939333333,	-123.100835333333, 350, 15.7934444444444));
        fakeLatLons.add(new Location(44.0552578,	-123.100854633333, 350, 15.6391111111111));
        fakeLatLons.add(new Location(44.0554227166667,	-123.1008713, 352, 15.742));
        fakeLatLons.add(new Location(44.0555925333333,	-123.100887183333, 352, 16.2564444444445));
        fakeLatLons.add(new Location(44.0557654666667,	-123.100900833333, 352, 16.4107777777778));
        fakeLatLons.add(new Location(44.0559478,	-123.100915483333, 354, 16.5651111111111));
        // At index 258 the fourth value passes 17.9, and it keeps rising to 21.3494444444445 by
        // index 262.
        fakeLatLons.add(new Location(44.0561324333333,	-123.100926166667, 354, 17.9541111111111));
        fakeLatLons.add(new Location(44.0563215833333,	-123.10093195, 354, 18.1598888888889));
        fakeLatLons.add(new Location(44.0565192833333,	-123.100936683333, 356, 19.3431111111111));
        fakeLatLons.add(new Location(44.0567298666667,	-123.100941733333, 358, 19.8575555555556));
        // From index 262 through index 292 the third value is only 0 or 358, and the fourth value
        // stays between 21.3 and 22.9.
        fakeLatLons.add(new Location(44.0569411833333,	-123.100946616667, 358, 21.3494444444445));
        fakeLatLons.add(new Location(44.0571497166667,	-123.100951683333, 358, 21.3494444444445));
        fakeLatLons.add(new Location(44.0573579333333,	-123.100958533333, 358, 21.761));
        fakeLatLons.add(new Location(44.05756505,	-123.100966916667, 358, 21.761));
        fakeLatLons.add(new Location(44.0577714833333,	-123.100972083333, 358, 21.8638888888889));
        fakeLatLons.add(new Location(44.0579764666667,	-123.100979583333, 358, 21.8638888888889));
        fakeLatLons.add(new Location(44.0581815166667,	-123.100986366667, 358, 22.0182222222222));
        fakeLatLons.add(new Location(44.0583861666667,	-123.100990833333, 358, 22.0182222222222));
        fakeLatLons.add(new Location(44.0585907,	-123.100990983333, 358, 22.0182222222222));
        fakeLatLons.add(new Location(44.0587936666667,	-123.100990833333, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.05899665,	-123.100996083333, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.0591988666667,	-123.101003016667, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.05940005,	-123.101007583333, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.0596008,	-123.101015166667, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.0598001833333,	-123.101020183333, 358, 22.0696666666667));
        fakeLatLons.add(new Location(44.05999845,	-123.101022283333, 358, 21.8638888888889));
        fakeLatLons.add(new Location(44.0601959666667,	-123.101024666667, 358, 21.8638888888889));
        fakeLatLons.add(new Location(44.0603926166667,	-123.101025466667, 358, 21.761));
        fakeLatLons.add(new Location(44.0605881333333,	-123.101030516667, 0, 21.761));
        fakeLatLons.add(new Location(44.0607811666667,	-123.101036716667, 358, 21.4008888888889));
        fakeLatLons.add(new Location(44.0609738666667,	-123.101040833333, 358, 21.4008888888889));
        fakeLatLons.add(new Location(44.0611677166667,	-123.10104305, 0, 21.5037777777778));
        fakeLatLons.add(new Location(44.0613618166667,	-123.101046083333, 0, 21.5037777777778));
        fakeLatLons.add(new Location(44.0615560166667,	-123.10105175, 0, 21.5037777777778));
        fakeLatLons.add(new Location(44.0617502,	-123.101057316667, 0, 21.5552222222222));
        fakeLatLons.add(new Location(44.0619477666667,	-123.10106415, 0, 21.5552222222222));
        fakeLatLons.add(new Location(44.0621503666667,	-123.1010658, 358, 21.8124444444444));
        fakeLatLons.add(new Location(44.0623579666667,	-123.1010687, 358, 22.4297777777778));
        // At index 290 the fourth value is 22.8413333333333, and it repeats at index 291. This is
        // the largest fourth value in the list.
        fakeLatLons.add(new Location(44.0625667,	-123.101070533333, 358, 22.8413333333333));
        fakeLatLons.add(new Location(44.06277445,	-123.101067883333, 358, 22.8413333333333));
        fakeLatLons.add(new Location(44.0629790833333,	-123.1010567, 0, 22.5326666666667));
        // At index 293 the third value starts climbing through 2, 4, 8 and 12. It reaches 36 at
        // index 301, 66 at index 306 and 180 at index 327.
        fakeLatLons.add(new Location(44.0631832833333,	-123.101040616667, 2, 22.5326666666667));
        fakeLatLons.add(new Location(44.0633883333333,	-123.101015316667, 4, 22.7384444444445));
        fakeLatLons.add(new Location(44.0635929166667,	-123.100984416667, 4, 22.7384444444445));
        fakeLatLons.add(new Location(44.06379185,	-123.100926266667, 8, 22.4812222222222));
        fakeLatLons.add(new Location(44.0639890166667,	-123.100852083333, 8, 22.4812222222222));
        fakeLatLons.add(new Location(44.0641841333333,	-123.100783266667, 8, 22.4812222222222));
        fakeLatLons.add(new Location(44.0643780166667,	-123.100713233333, 12, 22.3783333333333));
        fakeLatLons.add(new Location(44.0645344,	-123.100530516667, 12, 22.3783333333333));
        fakeLatLons.add(new Location(44.0646906333333,	-123.100368566667, 36, 21.7095555555556));
        fakeLatLons.add(new Location(44.06484375,	-123.100203666667, 36, 21.7095555555556));
        fakeLatLons.add(new Location(44.0649781,	-123.099998133333, 38, 21.5552222222222));
        fakeLatLons.add(new Location(44.0651052,	-123.099787433333, 38, 21.5552222222222));
        fakeLatLons.add(new Location(44.0651258833333,	-123.099491633333, 38, 21.4523333333333));
        fakeLatLons.add(new Location(44.0651575166667,	-123.099229216667, 66, 20.1662222222222));
        fakeLatLons.add(new Location(44.0651429833333,	-123.0989825, 66, 20.1662222222222));
        fakeLatLons.add(new Location(44.06514505,	-123.098735566667, 82, 18.2113333333333));
        fakeLatLons.add(new Location(44.06513925,	-123.098501933333, 82, 18.2113333333333));
        // At index 310 the first value begins to fall, from 44.06513925 to 44.06507095, and it
        // keeps falling through index 328. Meanwhile the third value passes 90 and reaches 102 at
        // index 311.
        fakeLatLons.add(new Location(44.06507095,	-123.098268416667, 82, 17.7483333333333));
        fakeLatLons.add(new Location(44.06500125,	-123.098034833333, 102, 18.1598888888889));
        fakeLatLons.add(new Location(44.0649334333333,	-123.097812783333, 102, 18.1598888888889));
        fakeLatLons.add(new Location(44.0648331833333,	-123.097636766667, 102, 17.4911111111111));
        fakeLatLons.add(new Location(44.0647418833333,	-123.097466366667, 120, 16.0506666666667));
        fakeLatLons.add(new Location(44.0646352666667,	-123.09733365, 120, 16.0506666666667));
        fakeLatLons.add(new Location(44.06453085,	-123.0972105, 136, 14.7131111111111));
        fakeLatLons.add(new Location(44.06442795,	-123.097086533333, 136, 14.7131111111111));
        fakeLatLons.add(new Location(44.0643320333333,	-123.096966, 136, 14.3015555555556));
        fakeLatLons.add(new Location(44.064238,	-123.09684305, 136, 14.3015555555556));
        fakeLatLons.add(new Location(44.0641158333333,	-123.096811016667, 136, 14.3015555555556));
        fakeLatLons.add(new Location(44.0640005333333,	-123.096786233333, 140, 14.1986666666667));
        fakeLatLons.add(new Location(44.06388965,	-123.096736916667, 142, 13.9928888888889));
        fakeLatLons.add(new Location(44.0637368833333,	-123.096712566667, 144, 13.9414444444444));
        fakeLatLons.add(new Location(44.0636099833333,	-123.096752183333, 146, 14.9188888888889));
        fakeLatLons.add(new Location(44.0634941333333,	-123.096884933333, 148, 11.8322222222222));
        fakeLatLons.add(new Location(44.0633911666667,	-123.0971507, 152, 11.8322222222222));
        // Index 327 sets the third value to 180, and it holds for three entries, indices 327 to
        // 329. The fourth value stays at 14.9703333333333 across all three.
        fakeLatLons.add(new Location(44.0632749333333,	-123.097313516667, 180, 14.9703333333333));
        fakeLatLons.add(new Location(44.0631399166667,	-123.097313583333, 180, 14.9703333333333));
        // At index 329 the first value rises again, by about 0.00045 (44.0631399166667 to
        // 44.0635883666667). The second value changes by about 0.000725, much more than the
        // neighbouring steps. The next entry sets the third value to 300.
        fakeLatLons.add(new Location(44.0635883666667,	-123.098038866667, 180, 14.9703333333333));
        fakeLatLons.add(new Location(44.0636853,	-123.098341583333, 300, 17.6968888888889));
        fakeLatLons.add(new Location(44.0637978666667,	-123.098624066667, 300, 17.6968888888889));
        fakeLatLons.add(new Location(44.0638877333333,	-123.098807716667, 304, 17.6968888888889));
        fakeLatLons.add(new Location(44.0641471666667,	-123.09902265, 304, 17.6968888888889));
        // At index 334 the third value becomes 330, and from index 340 it becomes 346, while the
        // first value keeps rising by roughly 0.0002 per entry.
        fakeLatLons.add(new Location(44.0642993333333,	-123.09914365, 330, 19.446));
        fakeLatLons.add(new Location(44.0645047,	-123.099460033333, 330, 19.446));
        fakeLatLons.add(new Location(44.0646623166667,	-123.099595266667, 330, 19.446));
        fakeLatLons.add(new Location(44.0648786833333,	-123.099731416667, 330, 19.446));
        fakeLatLons.add(new Location(44.0650971833333,	-123.0998527, 332, 19.7546666666667));
        fakeLatLons.add(new Location(44.0653158333333,	-123.09994415, 332, 20.1147777777778));
        fakeLatLons.add(new Location(44.0655223,	-123.09999215, 346, 19.7546666666667));
        fakeLatLons.add(new Location(44.0657235333333,	-123.10005175, 346, 19.7546666666667));
        fakeLatLons.add(new Location(44.0659281333333,	-123.100120033333, 346, 20.0633333333333));
        fakeLatLons.add(new Location(44.0661274666667,	-123.100193233333, 346, 20.2176666666667));
        fakeLatLons.add(new Location(44.0663219333333,	-123.100266983333, 346, 20.0633333333333));
        fakeLatLons.add(new Location(44.0665134333333,	-123.1003345, 344, 19.909));
        fakeLatLons.add(new Location(44.0667199666667,	-123.100418683333, 344, 20.0633333333333));
        fakeLatLons.add(new Location(44.0669335666667,	-123.10050885, 344, 20.1662222222222));
        fakeLatLons.add(new Location(44.0671488,	-123.1005714, 344, 20.1662222222222));
        fakeLatLons.add(new Location(44.0673579333333,	-123.100642483333, 346, 20.1662222222222));
        fakeLatLons.add(new Location(44.06755275,	-123.100699083333, 346, 20.1662222222222));
        fakeLatLons.add(new Location(44.0677370166667,	-123.100744266667, 346, 19.1887777777778));
        fakeLatLons.add(new Location(44.0679145166667,	-123.100788083333, 346, 19.1887777777778));
        fakeLatLons.add(new Location(44.0680883166667,	-123.1008343, 346, 18.6228888888889));
        fakeLatLons.add(new Location(44.068261,	-123.100888433333, 346, 18.983));
        fakeLatLons.add(new Location(44.0684333,	-123.100943416667, 346, 19.0344444444444));
        fakeLatLons.add(new Location(44.0686003333333,	-123.101015233333, 346, 19.0858888888889));
        fakeLatLons.add(new Location(44.0687684333333,	-123.101090533333, 346, 19.1373333333333));
        fakeLatLons.add(new Location(44.0689375,	-123.101168266667, 344, 19.2916666666667));
        fakeLatLons.add(new Location(44.0691064666667,	-123.101246133333, 344, 19.2916666666667));
        fakeLatLons.add(new Location(44.06927425,	-123.1013262, 342, 19.446));
        fakeLatLons.add(new Location(44.069438,	-123.10140925, 342, 19.446));
        fakeLatLons.add(new Location(44.0695934666667,	-123.101492183333, 342, 19.3431111111111));
        fakeLatLons.add(new Location(44.0697427833333,	-123.101573333333, 340, 19.0344444444444));
        fakeLatLons.add(new Location(44.0698884833333,	-123.10165475, 340, 18.1598888888889));
        fakeLatLons.add(new Location(44.0700319666667,	-123.101729683333, 338, 17.8512222222222));
        fakeLatLons.add(new Location(44.0701749666667,	-123.10180185, 340, 17.5425555555556));
        fakeLatLons.add(new Location(44.0703223,	-123.101875533333, 340, 17.5425555555556));
        fakeLatLons.add(new Location(44.07046185,	-123.1019402, 340, 17.5425555555556));
        fakeLatLons.add(new Location(44.0705949833333,	-123.10198955, 340, 17.3882222222222));
        fakeLatLons.add(new Location(44.0707256333333,	-123.102035233333, 342, 16.1535555555556));
        fakeLatLons.add(new Location(44.0708592166667,	-123.1020742, 342, 16.1535555555556));
        fakeLatLons.add(new Location(44.0709625333333,	-123.10207805, 342, 16.0506666666667));
        // At index 373 the third value moves from 342 to 352, and the fourth drops to
        // 12.5524444444445. By index 394 the third value has passed through 8, 38, 76, 122 and 182
        // to reach 220.
        fakeLatLons.add(new Location(44.0710748,	-123.102097566667, 352, 12.5524444444445));
        fakeLatLons.add(new Location(44.0711556666667,	-123.102068, 352, 12.5524444444445));
        fakeLatLons.add(new Location(44.0712340333333,	-123.102022216667, 352, 12.0894444444444));
        fakeLatLons.add(new Location(44.0713108833333,	-123.101985883333, 8, 10.9576666666667));
        fakeLatLons.add(new Location(44.0713632666667,	-123.1018863, 8, 10.9576666666667));
        fakeLatLons.add(new Location(44.0714337833333,	-123.101805483333, 38, 10.1345555555556));
        fakeLatLons.add(new Location(44.0713939833333,	-123.101636516667, 38, 10.1345555555556));
        fakeLatLons.add(new Location(44.0714156,	-123.10151485, 76, 10.1345555555556));
        fakeLatLons.add(new Location(44.0714366833333,	-123.101390816667, 76, 10.1345555555556));
        fakeLatLons.add(new Location(44.07144715,	-123.101302783333, 76, 10.1345555555556));
        fakeLatLons.add(new Location(44.0714578166667,	-123.101202166667, 78, 9.05422222222222));
        fakeLatLons.add(new Location(44.0713811,	-123.1010884, 78, 9.05422222222222));
        fakeLatLons.add(new Location(44.0713255,	-123.10097695, 122, 10.7518888888889));
        fakeLatLons.add(new Location(44.0712718333333,	-123.100866916667, 122, 10.4946666666667));
        fakeLatLons.add(new Location(44.07117895,	-123.100802383333, 122, 10.4946666666667));
        fakeLatLons.add(new Location(44.0710981833333,	-123.100724083333, 124, 10.7518888888889));
        fakeLatLons.add(new Location(44.0710033166667,	-123.10066295, 126, 10.4946666666667));
        fakeLatLons.add(new Location(44.07089415,	-123.100682733333, 128, 10.4946666666667));
        // At index 391 the third value is 178, followed by 182 at indices 392 and 393. The first
        // value now falls by about 0.0001 to 0.000125 per entry.
        fakeLatLons.add(new Location(44.0707860833333,	-123.100739083333, 178, 10.4432222222222));
        fakeLatLons.add(new Location(44.0706608333333,	-123.100787733333, 182, 12.3981111111111));
        fakeLatLons.add(new Location(44.0705342166667,	-123.100843866667, 182, 12.3981111111111));
        fakeLatLons.add(new Location(44.0704359833333,	-123.100979933333, 220, 11.6778888888889));
        fakeLatLons.add(new Location(44.0703433166667,	-123.101101466667, 220, 11.4721111111111));
        fakeLatLons.add(new Location(44.0702773,	-123.10122535, 220, 11.6264444444445));
        // At index 397 the third value jumps from 220 to 264. The second value starts decreasing
        // again, by about 0.00013 to 0.00016 per entry.
        fakeLatLons.add(new Location(44.0702817833333,	-123.101384183333, 264, 10.186));
        fakeLatLons.add(new Location(44.07028365,	-123.10153125, 264, 10.186));
        fakeLatLons.add(new Location(44.0702914833333,	-123.101665866667, 266, 9.723));
        fakeLatLons.add(new Location(44.07029815,	-123.1017969, 266, 9.723));
        fakeLatLons.add(new Location(44.07030355,	-123.101914033333, 266, 9.67155555555556));
        fakeLatLons.add(new Location(44.0703106833333,	-123.102027366667, 268, 8.84844444444444));
        fakeLatLons.add(new Location(44.07031675,	-123.102142083333, 268, 8.84844444444444));
        fakeLatLons.add(new Location(44.0703181,	-123.1022579, 270, 8.797));
        fakeLatLons.add(new Location(44.0703154333333,	-123.1023702, 270, 8.797));
        fakeLatLons.add(new Location(44.070311,	-123.102479833333, 270, 8.69411111111111));
        fakeLatLons.add(new Location(44.0703092666667,	-123.1025881, 270, 8.69411111111111));
        fakeLatLons.add(new Location(44.07031025,	-123.1026916, 270, 8.53977777777778));
        fakeLatLons.add(new Location(44.0703117166667,	-123.10279455, 270, 8.53977777777778));
        fakeLatLons.add(new Location(44.0703177,	-123.102891716667, 270, 8.28255555555556));
        fakeLatLons.add(new Location(44.0703297333333,	-123.102981983333, 272, 8.12822222222222));
        fakeLatLons.add(new Location(44.0703390333333,	-123.103020166667, 272, 8.12822222222222));
        // At index 413 the fourth value falls from 8.12822222222222 to 2.98377777777778. It is
        // 2.46933333333333 at index 414 and 0 at index 415, while the first two values move only
        // in their fifth or sixth decimal place.
        fakeLatLons.add(new Location(44.0703454833333,	-123.103025883333, 272, 2.98377777777778));
        fakeLatLons.add(new Location(44.0703519,	-123.103029966667, 272, 2.46933333333333));
        fakeLatLons.add(new Location(44.0703519,	-123.103029966667, 272, 0));
        // At index 416 the fourth value goes straight from 0 to 9.92877777777778. The second value
        // moves by about 0.000199 from index 415, so the entry after the repeat is not a small
        // step.
        fakeLatLons.add(new Location(44.0703527,	-123.103228933333, 272, 9.92877777777778));
        fakeLatLons.add(new Location(44.0703480333333,	-123.103383583333, 272, 9.92877777777778));
        fakeLatLons.add(new Location(44.0703451666667,	-123.103519266667, 270, 9.15711111111111));
        fakeLatLons.add(new Location(44.07034,	-123.103660433333, 270, 9.67155555555556));
        fakeLatLons.add(new Location(44.0703347833333,	-123.103802916667, 270, 9.56866666666667));
        fakeLatLons.add(new Location(44.0703276,	-123.1039451, 268, 9.98022222222222));
        fakeLatLons.add(new Location(44.0703228166667,	-123.104103166667, 268, 10.0316666666667));
        fakeLatLons.add(new Location(44.07032295,	-123.1042541, 268, 10.8547777777778));
        fakeLatLons.add(new Location(44.0703226333333,	-123.104394233333, 268, 10.7518888888889));
        fakeLatLons.add(new Location(44.0703329333333,	-123.104545816667, 268, 10.7518888888889));
        fakeLatLons.add(new Location(44.0703550666667,	-123.10468755, 270, 10.7518888888889));
        fakeLatLons.add(new Location(44.070362,	-123.1048227, 270, 10.8033333333333));
        fakeLatLons.add(new Location(44.0704229333333,	-123.104950316667, 270, 10.8033333333333));
        fakeLatLons.add(new Location(44.0704597,	-123.1050745, 274, 10.3917777777778));
        fakeLatLons.add(new Location(44.0705308833333,	-123.105192966667, 276, 10.0831111111111));
        // At index 431 the third value jumps from 276 to 308. The first value rises by about
        // 0.00008 to 0.0001 per entry again.
        fakeLatLons.add(new Location(44.0706279333333,	-123.1053088, 308, 11.575));
        fakeLatLons.add(new Location(44.07070995,	-123.105428133333, 308, 11.0605555555556));
        fakeLatLons.add(new Location(44.0707919666667,	-123.105552383333, 308, 12.1408888888889));
        fakeLatLons.add(new Location(44.0708695833333,	-123.105683783333, 308, 11.9351111111111));
        fakeLatLons.add(new Location(44.0709354666667,	-123.105807683333, 306, 11.5235555555556));
        fakeLatLons.add(new Location(44.0710037,	-123.105956166667, 306, 11.5235555555556));
        fakeLatLons.add(new Location(44.07106295,	-123.10610015, 306, 11.575));
        fakeLatLons.add(new Location(44.0711185166667,	-123.10623655, 304, 12.0894444444444));
        fakeLatLons.add(new Location(44.07112255,	-123.106419966667, 304, 12.0894444444444));
        // At index 440 the third value returns to 284. It then steps to 280, to 276, and to 266 by
        // index 450.
        fakeLatLons.add(new Location(44.07114795,	-123.106582366667, 284, 12.7067777777778));
        fakeLatLons.add(new Location(44.0711748666667,	-123.106744033333, 284, 13.0668888888889));
        fakeLatLons.add(new Location(44.0711937166667,	-123.1069046, 284, 13.2212222222222));
        fakeLatLons.add(new Location(44.0712147166667,	-123.10706175, 280, 13.1697777777778));
        fakeLatLons.add(new Location(44.0712049166667,	-123.1071938, 280, 13.1697777777778));
        fakeLatLons.add(new Location(44.0712086333333,	-123.107341416667, 276, 11.6778888888889));
        fakeLatLons.add(new Location(44.0712115166667,	-123.1074838, 276, 11.6778888888889));
        fakeLatLons.add(new Location(44.07121635,	-123.107623383333, 276, 11.2148888888889));
        fakeLatLons.add(new Location(44.0712272833333,	-123.107763283333, 276, 11.2148888888889));
        fakeLatLons.add(new Location(44.0711908833333,	-123.107828116667, 276, 11.2148888888889));
        fakeLatLons.add(new Location(44.0711817833333,	-123.107936616667, 266, 8.59122222222222));
        fakeLatLons.add(new Location(44.071173,	-123.108046716667, 266, 8.59122222222222));
        fakeLatLons.add(new Location(44.0711755833333,	-123.108086116667, 266, 7.92244444444445));
        fakeLatLons.add(new Location(44.0711868833333,	-123.108257133333, 266, 7.92244444444445));
        fakeLatLons.add(new Location(44.07125835,	-123.108253433333, 266, 7.871));
        // At index 455 the third value jumps from 266 to 332, and at index 457 it becomes 358. The
        // first value then rises by roughly 0.0001 per entry until about index 481.
        fakeLatLons.add(new Location(44.0713268333333,	-123.1082554, 332, 6.89355555555556));
        fakeLatLons.add(new Location(44.0714186166667,	-123.108225166667, 332, 6.89355555555556));
        fakeLatLons.add(new Location(44.0715097333333,	-123.10819865, 358, 8.28255555555556));
        fakeLatLons.add(new Location(44.0716112833333,	-123.108174316667, 358, 9.10566666666667));
        fakeLatLons.add(new Location(44.0717172333333,	-123.108154366667, 0, 10.5461111111111));
        fakeLatLons.add(new Location(44.0718205666667,	-123.108135633333, 0, 10.8033333333333));
        fakeLatLons.add(new Location(44.0719228333333,	-123.10811435, 0, 10.8033333333333));
        fakeLatLons.add(new Location(44.0720308833333,	-123.10809715, 0, 11.112));
        fakeLatLons.add(new Location(44.0721472166667,	-123.108091066667, 358, 12.3981111111111));
        fakeLatLons.add(new Location(44.07226115,	-123.108089783333, 358, 11.9865555555556));
        fakeLatLons.add(new Location(44.0723610833333,	-123.10809735, 356, 10.4432222222222));
        fakeLatLons.add(new Location(44.0724607833333,	-123.10810655, 356, 10.4432222222222));
        fakeLatLons.add(new Location(44.0725735666667,	-123.108115266667, 354, 10.5975555555556));
        fakeLatLons.add(new Location(44.07268635,	-123.108122266667, 356, 12.1923333333333));
        fakeLatLons.add(new Location(44.0727936833333,	-123.108128133333, 356, 12.2437777777778));
        fakeLatLons.add(new Location(44.0728942,	-123.108132483333, 356, 11.4206666666667));
        fakeLatLons.add(new Location(44.07298185,	-123.10813375, 358, 9.723));
        fakeLatLons.add(new Location(44.0730589666667,	-123.108135883333, 358, 9.31144444444445));
        fakeLatLons.add(new Location(44.07312395,	-123.1081447, 356, 7.30511111111111));
        fakeLatLons.add(new Location(44.0731827833333,	-123.108165783333, 352, 6.63633333333333));
        fakeLatLons.add(new Location(44.0732270833333,	-123.1082123, 352, 6.63633333333333));
        // At index 476 the third value becomes 316, then 294 at index 481 and 272 at index 483.
        // Through index 487 the fourth value stays between 5.5 and 6.6.
        fakeLatLons.add(new Location(44.07325375,	-123.108273916667, 316, 5.556));
        fakeLatLons.add(new Location(44.07328075,	-123.108334666667, 316, 5.556));
        fakeLatLons.add(new Location(44.0733030166667,	-123.108397366667, 316, 5.556));
        fakeLatLons.add(new Location(44.0733216166667,	-123.108463233333, 316, 5.50455555555556));
        fakeLatLons.add(new Location(44.073332,	-123.108536383333, 316, 5.50455555555556));
        fakeLatLons.add(new Location(44.07333285,	-123.10861755, 294, 5.81322222222222));
        fakeLatLons.add(new Location(44.0733278333333,	-123.10870205, 294, 5.71033333333333));
        fakeLatLons.add(new Location(44.0733066,	-123.108799583333, 272, 6.32766666666667));
        fakeLatLons.add(new Location(44.0732911166667,	-123.108893866667, 272, 6.27622222222222));
        fakeLatLons.add(new Location(44.0732788,	-123.108992333333, 272, 6.37911111111111));
        fakeLatLons.add(new Location(44.0732694666667,	-123.109089166667, 272, 6.58488888888889));
        fakeLatLons.add(new Location(44.07325915,	-123.109187, 272, 6.53344444444444));
        fakeLatLons.add(new Location(44.0732537166667,	-123.1092797, 268, 6.84211111111111));
        fakeLatLons.add(new Location(44.0732473666667,	-123.10937775, 268, 6.84211111111111));
        fakeLatLons.add(new Location(44.0732412833333,	-123.109477633333, 268, 7.15077777777778));
        fakeLatLons.add(new Location(44.0732355,	-123.109578783333, 268, 7.04788888888889));
        fakeLatLons.add(new Location(44.0732304833333,	-123.109680416667, 268, 7.15077777777778));
        fakeLatLons.add(new Location(44.0732252166667,	-123.109780966667, 268, 7.15077777777778));
        fakeLatLons.add(new Location(44.0732189666667,	-123.109880583333, 268, 7.09933333333333));
        fakeLatLons.add(new Location(44.0732117833333,	-123.109978433333, 268, 7.09933333333333));
        fakeLatLons.add(new Location(44.0732023833333,	-123.110073816667, 266, 7.09933333333333));
        fakeLatLons.add(new Location(44.0731938833333,	-123.110167066667, 266, 7.04788888888889));
        fakeLatLons.add(new Location(44.0731924333333,	-123.11025625, 266, 6.99644444444445));
        fakeLatLons.add(new Location(44.07319085,	-123.11034375, 268, 6.84211111111111));
        // Indices 500 and 501 share the same first two values but differ in the third value (268,
        // then 266) and in the fourth (6.84211111111111, then 4.68144444444444). The second entry
        // of the pair therefore leaves the first two values unchanged.
        fakeLatLons.add(new Location(44.07318755,	-123.1103966, 268, 6.84211111111111));
        fakeLatLons.add(new Location(44.07318755,	-123.1103966, 266, 4.68144444444444));
        fakeLatLons.add(new Location(44.0731742166667,	-123.110476116667, 266, 4.68144444444444));
        // At index 503 the fourth value falls to 3.08666666666667 and the third moves to 262. At
        // index 505 the third value becomes 214, near the end of the list.
        fakeLatLons.add(new Location(44.0731646666667,	-123.110508466667, 262, 3.08666666666667));
        fakeLatLons.add(new Location(44.07314705,	-123.11053035, 262, 3.08666666666667));
        fakeLatLons.add(new Location(44.0731166166667,	-123.110543183333, 214, 3.29244444444444));
        fakeLatLons.add(new Location(44.0730895166667,	-123.110554216667, 214, 3.29244444444444));
        // Index 507 is the last entry. The call after it (index 508, and 508 % 508 = 0) returns
        // index 0, so in one step consumers see the first value drop by about 0.02905
        // (44.0730692333333 to 44.0440149166667) and the second value rise by about 0.02099. The
        // fourth value goes from 2.72655555555556 to 2.16066666666667.
        fakeLatLons.add(new Location(44.0730692333333,	-123.110563116667, 214, 2.72655555555556));
    }

    /**
     * Returns the entry at index modulo the list size, then increments index; the post-increment
     * supplies the old value to the lookup. With 508 entries the first call reads index 0, the
     * 508th call reads 507, and the 509th computes 508 % 508 = 0 and starts over. ArrayList.get
     * hands back the stored reference, so each pass returns the same Location objects as the last.
     * If Location permits changes, a caller that changes one alters what later passes return.
     */
    public Location nextLocation() {
        // The size is read on every call, so entries appended by a later setupFakeLatLons call
        // take part at once. After a second setup call, the 509th nextLocation call reads index
        // 508, which is the first entry of the appended copy.
        return fakeLatLons.get((index++) % fakeLatLons.size());
    }
}
