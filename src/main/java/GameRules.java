/**
 * Supplies the game's rule data and formulas as static members: per-type actor setup, enemy and
 * player stat math, loot and chest rewards, per-stage lookups for speakers, dialogue, quests,
 * shops and smithing, item naming and descriptions, and skill-gem progress. Apart from two
 * constant tables the class holds no state of its own; its methods read shared globals in
 * BoardState, UnitTable and Engine, so the same call can give different answers as quests,
 * equipment or levels change. Writes happen only in initStats and initDerived (actor fields, plus
 * two Engine fields for type 1) and in addProgress, reached through trainSkillGems, whose gem
 * levels getLevelOf, calcEffectValue and describeFull then read. getStats is the common item-stat
 * source behind level checks, requirement text and descriptions.
 */
public final class GameRules {
    /**
     * Each row is a sequence of int pairs, and rows are addressed only by position, so inserting
     * or removing a row shifts every later index. The empty rows (new int[0][]) hold positions
     * open and have to stay unless every user of the later indexes is updated with them. First
     * values in a pair run from -2 up past 500 and second values up to 442, and the same second
     * value can recur across rows, as 240 does in many one-pair rows.
     */
    public static final int[][][] dialogueScripts = new int[][][]{{{50, 0}},{{0, 1},
    {50, 2}},{{0, 3}},{{11, 4},{0, 5},{11, 6}},{{0, 7},{11, 8},{0, 9},{11, 10},{0, 11},{11, 12}},{{11, 13}},{{0, 14}},{{11, 15},{0, 16},{0, 17},{11, 18},
    {0, 19},{11, 20},{0, 21}},{{12, 22},{11, 23},{12, 24},{11, 25},{12, 26}},{{0, 27}},{{1, 28},{0, 29}},{{1, 30}},{{1, 31}},{{0, 32},{1, 33}},{{0, 34}},
    {{11, 35}},{{12, 36}},{{13, 37}},{{16, 38}},{{15, 38}},{{11, 39},{0, 40},{11, 41},{0, 42}},
    {{50, 43}},{{0, 44}},{{11, 45},{0, 46},{11, 47},{0, 48},{11, 49},{0, 50},{11, 51},{0, 52},{11, 53},{0, 54},{11, 55},{0, 56},{11, 57}},
    {{0, 63}},{{16, 64},{0, 65},{16, 66},{0, 67},{16, 68},{0, 69},{16, 70}},
    {{17, 71}},{{12, 72},{0, 73},{12, 74}},{{0, 75},{12, 76},{0, 77},{12, 78},{0, 79},{12, 80}},
    {{0, 81},{1, 82},{0, 83},{1, 84},{0, 85},{1, 86},{0, 87},{1, 88}},{{0, 89},{1, 90},{0, 91}},
    {{11, 92},{2, 93},{11, 94},{2, 95},{11, 96},{2, 97},{11, 98}},{{12, 99},{11, 100},{12, 101},{11, 102}},
    {{0, 103},{1, 104},{0, 105},{1, 258}},{{1, 58}},{{-2, 59}},{{-2, 60}},{{-2, 61}},{{-2, 62}},{{20, 106}},
    {{-2, 107}},{{2, 59}},{{0, 108}},{{2, 109}},{{2, 110},{0, 111},{2, 112}},{{0, 113}},{{2, 114}},
    {{0, 115},{2, 116},{0, 117},{2, 118}},{{0, 119},{0, 120},{0, 121},{0, 122}},{{0, 123},{0, 124}},
    {{0, 125}},{{0, 126},{0, 127}},{{1, 128},{0, 129},{1, 130},{0, 131},{1, 132},{0, 133},{1, 134}},
    {{2, 135},{3, 136},{2, 137}},{{3, 138},{2, 139},{3, 140},{2, 141},{3, 142},{2, 143}},{{3, 144}},{{2, 145}},{{0, 146},{2, 147}},
    {{0, 148}},{{0, 149}},{{0, 150}},{{0, 151}},{{11, 152}},
    {{12, 153}},{{13, 154}},{{16, 155}},{{15, 155}},
    {{0, 156},{11, 157}},{{12, 158}},
    {{11, 159},{11, 160},{1, 161},{11, 162}},{{0, 163},{1, 164}},{{-2, 165},{-2, 166}},
    {{15, 227}},{{14, 228}},{{13, 229}},{{12, 230}},{{11, 231}},{{12, 232}},{{11, 233}},{{12, 234}},{{11, 235}},{{12, 236}},{{13, 237}},{{14, 240}},
    {{11, 239}},{{12, 238}},{{11, 241}},{{12, 242}},{{13, 243}},{{14, 244}},{{15, 245}},{{11, 246}},{{13, 247}},{{11, 248}},{{12, 240}},{{11, 249}},{{12, 250}},{{13, 251}},
    {{11, 252}},{{12, 253}},{{11, 254}},{{12, 255}},{{13, 256}},{{14, 257}},{{15, 240}},{{11, 258}},{{11, 259}},{{12, 260}},{{13, 240}},{{11, 261}},{{12, 262}},{{11, 263}},{{12, 264}},{{13, 265}},{{14, 266}},{{15, 267}},{{16, 268}},
    {{17, 269}},{{11, 270}},{{12, 271}},{{13, 272}},{{14, 273}},{{15, 274}},{{16, 275}},{{17, 276}},{{18, 277}},{{19, 278}},{{20, 279}},{{21, 280}},{{22, 281}},{{23, 282}},{{24, 283}},{{25, 284}},{{26, 285}},{{27, 286}},
    {{28, 287}},{{29, 288}},{{30, 289}},{{31, 240}},{{11, 290}},{{12, 291}},{{13, 292}},{{14, 293}},{{11, 294}},{{11, 295}},{{12, 296}},{{13, 297}},{{14, 298}},{{15, 299}},{{16, 300}},{{17, 301}},{{11, 302}},
    {{11, 303}},{{12, 304}},{{11, 305}},{{12, 306}},{{13, 240}},{{11, 307}},{{11, 309}},{{12, 308}},{{13, 308}},{{14, 308}},{{15, 308}},{{16, 308}},{{17, 308}},{{18, 308}},{{19, 308}},{{11, 310}},{{12, 311}},{{13, 312}},
    {{14, 312}},{{11, 313}},{{12, 313}},{{13, 313}},
    {{0, 167},{11, 168}},{{0, 169},{2, 170},{0, 171},{2, 172},{0, 173},{2, 174}},
    {{1, 175},{3, 176},{0, 177},{2, 178},{0, 179},{2, 180},{3, 181},{0, 182},{1, 183}},
    {{1, 184},{0, 185},{1, 186},{0, 187}},{{0, 188},{1, 189},{2, 190}},{{1, 191},{2, 192},{0, 193}},{{11, 194},{0, 195},{11, 196}},
    {{12, 197},{1, 198}},{{2, 199},{12, 200}},{{3, 201},{2, 202},{3, 203}},
    {{12, 204},{12, 205}},
    {{0, 206}},{{-2, 207}},{{3, 208}},{{0, 209},{1, 210},{0, 211}},{{0, 212}},
    {{11, 213},{0, 214},{11, 215}},new int[0][],new int[0][],new int[0][],new int[0][],new int[0][],
    new int[0][],new int[0][],new int[0][],new int[0][],
    new int[0][],new int[0][],
    new int[0][],new int[0][],
    new int[0][],new int[0][],new int[0][],new int[0][],new int[0][],
    {{0, 399}},{{0, 400}},{{0, 401}},{{0, (403)},{-2, 404},{0, 405}},{{1, 406},{0, 407},{1, 408},{0, 409}},{{1, 410}},{{1, 411},{0, 412},{1, 413}},{{1, 414}},{{0, 415},{1, 416}},
    {{1, (391)}},{{0, (393)},{1, 394}},{{1, 395},{0, 396},{1, 397}},{{0, 398},{0, 392}},{{0, 402}},
    {{0, 386},{1, 387},{0, 388},{1, 389},{0, 390}},
    {{11, 417}},{{12, 418}},{{13, 419}},{{14, 420}},{{15, 240}},{{11, 421}},{{12, 422}},{{13, 423}},{{14, 424}},{{15, 425}},{{11, 426}},{{12, 427}},
    new int[0][],new int[0][],{{501, 432}},{{500, 433}},{{502, 434}},{{11, 254}},{{12, 240}},{{14, 240}},{{-2, 435}},new int[0][],{{-2, 435}},{{-2, 437}},{{-2, 438}},{{-2, 439}},{{-2, 440}},{{-2, 441}},{{100, 436}},{{101, 436}},{{102, 436}},{{103, 436}},{{102, 442}},{{103, 442}},{{1, 258}}};
    /**
     * Two stock lists, lining up with the two non-negative results shopIdOf can give, 0 and 1. Row
     * 0 holds 18 tiles, ids 42 and 45 at grades 0 through 8, all with element 5 and enchant 15;
     * row 1 holds 28 tiles of ids 8 to 19 with element 5 and enchant -20. Under getCost neither
     * element 5 nor enchant 15 adds anything, so the row-0 id 42 at grade 8 costs (8*9/2)*400 +
     * 100 = 14500 and at grade 0 only 100.
     */
    public static final Tile[][] shopStock = new Tile[][]{{new Tile((short)42, (byte)5, (byte)15, (byte)0, 1),new Tile((short)42, (byte)5, (byte)15, (byte)1, 1),
    new Tile((short)42, (byte)5, (byte)15, (byte)2, 1),new Tile((short)42, (byte)5, (byte)15, (byte)3, 1),new Tile((short)42, (byte)5, (byte)15, (byte)4, 1),
    new Tile((short)42, (byte)5, (byte)15, (byte)5, 1),new Tile((short)42, (byte)5, (byte)15, (byte)6, 1),new Tile((short)42, (byte)5, (byte)15, (byte)7, 1),
    new Tile((short)42, (byte)5, (byte)15, (byte)8, 1),new Tile((short)45, (byte)5, (byte)15, (byte)0, 1),new Tile((short)45, (byte)5, (byte)15, (byte)1, 1),
    new Tile((short)45, (byte)5, (byte)15, (byte)2, 1),new Tile((short)45, (byte)5, (byte)15, (byte)3, 1),new Tile((short)45, (byte)5, (byte)15, (byte)4, 1),
    new Tile((short)45, (byte)5, (byte)15, (byte)5, 1),new Tile((short)45, (byte)5, (byte)15, (byte)6, 1),new Tile((short)45, (byte)5, (byte)15, (byte)7, 1),
    new Tile((short)45, (byte)5, (byte)15, (byte)8, 1)},{new Tile((short)8, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)8, (byte)5, (byte)-20, (byte)1, 1),
    new Tile((short)8, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)8, (byte)5, (byte)-20, (byte)3, 1),new Tile((short)9, (byte)5, (byte)-20, (byte)0, 1),
    new Tile((short)9, (byte)5, (byte)-20, (byte)1, 1),new Tile((short)9, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)10, (byte)5, (byte)-20, (byte)0, 1),
    new Tile((short)10, (byte)5, (byte)-20, (byte)1, 1),new Tile((short)10, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)11, (byte)5, (byte)-20, (byte)0,
    1),new Tile((short)11, (byte)5, (byte)-20, (byte)1, 1),new Tile((short)12, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)12, (byte)5, (byte)-20, (byte)1,
    1),new Tile((short)12, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)13, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)13, (byte)5, (byte)-20, (byte)1,
    1),new Tile((short)13, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)14, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)14, (byte)5, (byte)-20, (byte)1,
    1),new Tile((short)14, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)15, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)15, (byte)5, (byte)-20, (byte)1,
    1),new Tile((short)15, (byte)5, (byte)-20, (byte)2, 1),new Tile((short)16, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)17, (byte)5, (byte)-20, (byte)0,
    1),new Tile((short)18, (byte)5, (byte)-20, (byte)0, 1),new Tile((short)19, (byte)5, (byte)-20, (byte)0, 1)}};

    /**
     * Fills in movement, animation and layout fields for a newly created actor according to its
     * typeId; it does not compute level-based combat numbers, which initDerived handles. Several
     * type groups share one case body, and a few bodies then test typeId again for small
     * differences inside the group.
     */
    public static void initStats(Actor actor) {
        // Types with no case fall out of the switch with every field left exactly as it was, so
        // adding a new type here is needed before it gets any of these values.
        switch (actor.typeId) {
            case 0:
            case 2:
            case 3:
            case 138:
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.spawnOrientation = 2;
                actor.flagsB = 20;
                actor.hitFlags = 5;
                actor.moveSpeed = 7;
                actor.attackPhase = 0;
                actor.headHeight = 38;
                actor.hitRate = 8;
                break;
            case 1:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 2;
                actor.flagsB = 10;
                actor.headHeight = 40;
                actor.moveSpeed = 8;
                actor.speedScale = 128;
                actor.hitFlags = 5;
                actor.pendingAnim = 32;
                actor.pauseTime = 10;
                actor.ended = false;
                actor.phase = 1;
                // A type-1 actor placed on stage 92 or 39 keeps whatever position offset it
                // already had and starts in attackPhase 2; on every other stage it gets the usual
                // -18/5 offset and phase 0. initDerived tests the same two stages for this type to
                // give it a fixed level.
                if (Engine.stageId != 92 && Engine.stageId != 39) {
                    actor.objectParam.posX = -18;
                    actor.objectParam.posY = 5;
                    actor.attackPhase = 0;
                } else {
                    actor.attackPhase = 2;
                }

                // Creating a type-1 actor also resets the shared Engine partner counters, so
                // setting up a second one during a stage clears any strikes already recorded and
                // unhides the partner.
                Engine.partnerStrikes = 0;
                Engine.partnerHidden = false;
                break;
            case 4:
                actor.headHeight = 40;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.speedScale = 32;
                actor.moveSpeed = 3;
                break;
            case 5:
                actor.headHeight = 46;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.speedScale = 32;
                actor.moveSpeed = 3;
                break;
            case 6:
                actor.headHeight = 45;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.speedScale = 32;
                actor.moveSpeed = 3;
                break;
            case 7:
                actor.headHeight = 38;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.speedScale = 32;
                actor.moveSpeed = 3;
                break;
            case 8:
                actor.headHeight = 38;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 2;
                actor.speedScale = 32;
                actor.moveSpeed = 3;
                break;
            case 10:
                actor.headHeight = 40;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 3;
                actor.speedScale = 24;
                actor.moveSpeed = 3;
                break;
            case 11:
                actor.headHeight = 37;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 3;
                actor.speedScale = 24;
                actor.moveSpeed = 3;
                break;
            case 12:
                actor.headHeight = 39;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 3;
                actor.speedScale = 24;
                actor.moveSpeed = 3;
                break;
            case 13:
                actor.headHeight = 37;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 3;
                actor.speedScale = 24;
                actor.moveSpeed = 3;
                break;
            case 14:
                actor.headHeight = 45;
                actor.objectParam.posX = -18;
                actor.objectParam.posY = 5;
                actor.initialAnimState = 3;
                actor.speedScale = 24;
                actor.moveSpeed = 3;
                break;
            case 21:
            case 22:
            case 35:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 3;
                actor.flagsB = 10;
                actor.headHeight = 32;
                actor.moveSpeed = 3;
                actor.speedScale = 64;
                actor.hitFlags = 5;
                actor.pendingAnim = 64;
                actor.targetId = 100;
                actor.pauseTime = 20;
                actor.attackPhase = 2;
                break;
            case 23:
            case 24:
            case 26:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 0;
                actor.flagsB = 10;
                actor.headHeight = 32;
                actor.moveSpeed = 8;
                actor.speedScale = 32;
                actor.hitFlags = 5;
                actor.pendingAnim = 112;
                actor.targetId = 100;
                actor.pauseTime = 30;
                actor.attackPhase = 2;
                break;
            case 25:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 0;
                actor.flagsB = 10;
                actor.headHeight = 50;
                actor.moveSpeed = 5;
                actor.speedScale = 96;
                actor.hitFlags = 5;
                actor.pendingAnim = 32;
                actor.targetId = 100;
                actor.pauseTime = 20;
                actor.layer = 1;
                actor.attackPhase = 2;
                break;
            case 27:
            case 28:
            case 135:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 0;
                actor.flagsB = 10;
                // Type 135 shares this body with 27 and 28 but gets the lower head height 36
                // instead of 44, and, like 28, the larger pendingAnim (96) and pauseTime (40)
                // values chosen below.
                if (actor.typeId == 135) {
                    actor.headHeight = 36;
                } else {
                    actor.headHeight = 44;
                }

                actor.moveSpeed = 4;
                actor.speedScale = 64;
                actor.hitFlags = 5;
                if (actor.typeId != 28 && actor.typeId != 135) {
                    actor.pendingAnim = 32;
                } else {
                    actor.pendingAnim = 96;
                }

                actor.targetId = 100;
                if (actor.typeId != 28 && actor.typeId != 135) {
                    actor.pauseTime = 20;
                } else {
                    actor.pauseTime = 40;
                }

                actor.attackPhase = 2;
                break;
            case 29:
            case 134:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 2;
                actor.flagsB = 10;
                if (actor.typeId == 29) {
                    actor.headHeight = 52;
                } else {
                    actor.headHeight = 40;
                }

                actor.moveSpeed = 5;
                actor.speedScale = 96;
                actor.hitFlags = 5;
                actor.pendingAnim = 32;
                actor.targetId = 100;
                actor.pauseTime = 20;
                actor.attackPhase = 2;
                break;
            case 31:
            case 32:
            case 33:
                actor.initialAnimState = 2;
                actor.spawnOrientation = 0;
                actor.flagsB = 10;
                actor.headHeight = 32;
                actor.moveSpeed = 2;
                actor.speedScale = 96;
                actor.hitFlags = 5;
                actor.pendingAnim = 64;
                actor.targetId = 100;
                actor.pauseTime = 30;
                actor.attackPhase = 2;
                break;
            case 43:
                actor.headHeight = 24;
                actor.initialAnimState = 1;
                break;
            case 51:
            case 200:
                actor.initialAnimState = 0;
                actor.objectParam.posX = -17;
                actor.objectParam.posY = 2;
                actor.headHeight = 24;
                break;
            case 70:
                actor.initialAnimState = 1;
                actor.headHeight = 32;
                break;
            case 83:
                actor.headHeight = 40;
                break;
            case 92:
            case 93:
            case 155:
                actor.initialAnimState = 1;
                actor.direction = 0;
                break;
            case 94:
                actor.initialAnimState = 2;
                break;
            case 95:
            case 99:
            case 160:
                actor.initialAnimState = 1;
                actor.direction = 0;
                actor.hitPoints = 0;
                break;
            case 98:
            case 187:
            case 319:
                actor.headHeight = 16;
                actor.direction = 0;
                break;
            case 136:
                actor.headHeight = 38;
                actor.moveSpeed = 8;
                actor.initialAnimState = 2;
                actor.spawnOrientation = 2;
                actor.flagsB = 10;
                actor.speedScale = 160;
                actor.hitFlags = 5;
                actor.pendingAnim = 184;
                actor.pauseTime = 10;
                actor.ended = false;
                actor.phase = 1;
                actor.attackPhase = 2;
                // Type 136 starts with no coins while type 137 below starts with 100; both begin
                // in phase 1 with ended false, as type 1 does.
                actor.coins = 0;
                break;
            case 137:
                actor.moveSpeed = 5;
                actor.headHeight = 70;
                actor.initialAnimState = 2;
                actor.spawnOrientation = 2;
                actor.flagsB = 10;
                actor.speedScale = 96;
                actor.hitFlags = 5;
                actor.pendingAnim = 32;
                actor.pauseTime = 10;
                actor.pauseFrames = 50;
                actor.ended = false;
                actor.phase = 1;
                actor.attackPhase = 2;
                actor.coins = 100;
                break;
            case 152:
                actor.headHeight = 64;
                break;
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
                actor.initialAnimState = 3;
                actor.spawnOrientation = 2;
                actor.moveSpeed = 2;
                actor.speedScale = 24;
                // Type 182 first receives moveSpeed 2 with the rest of its group and is then
                // lowered to 1 here, so this override has to stay after the shared assignment.
                if (actor.typeId == 182) {
                    actor.moveSpeed = 1;
                }
                break;
            case 214:
            case 216:
                actor.direction = 2;
        }

    }

    /**
     * Computes level-driven combat numbers (maxHp, attack, defense, dodgeRate, evasion and
     * elements) for enemy types from actor.level. Most types use the level already stored on the
     * actor, so it must be set before this call; types 1 (on two stages), 136 and 137 (on two
     * stages) overwrite the level here first. In every case maxHp is assigned before defense
     * because calcEnemyDefense subtracts maxHp divided by a per-type divisor. Unlisted types are
     * left unchanged.
     */
    public static void initDerived(Actor actor) {
        switch (actor.typeId) {
            case 1:
                // Outside stages 39 and 92 a type-1 actor gets no derived stats from this method.
                // On stage 39 the numbers come out as level 9, attack 47, maxHp 50*13 = 650,
                // defense 87 - 650/11 = 28, dodgeRate 5 + 2 = 7 and evasion 7 + 3 = 10.
                if (Engine.stageId == 39 || Engine.stageId == 92) {
                    if (Engine.stageId == 39) {
                        actor.level = 9;
                        actor.attack = calcEnemyAttack(actor.level, 30);
                    } else if (Engine.stageId == 92) {
                        actor.level = 12;
                        actor.attack = calcEnemyAttack(actor.level, 40);
                    }

                    actor.maxHp = 50 * (actor.level + 4);
                    actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 7 + (actor.level >> 1));
                    actor.dodgeRate = (byte)(5 + (actor.level >> 2));
                    actor.evasion = (byte)(7 + actor.level / 3);
                }
                break;
            case 21:
            case 22:
            case 35:
                actor.maxHp = 15 * (actor.level + 4);
                // The attack factor shrinks as level rises until level 6 and then stays at 10: at
                // level 2 it is 10 + 4 = 14. At level 2 maxHp is 15*6 = 90 and defense is 38 -
                // 90/4 = 16.
                actor.attack = calcEnemyAttack(actor.level, 10 + Math.max(0, 6 - actor.level));
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 4 + actor.level / 5);
                actor.dodgeRate = (byte)(5 + (actor.level >> 2));
                actor.evasion = (byte)(7 + actor.level / 3);
                // From level 5 up weapon and armor share one element; for this group it is drawn
                // from four values, while some groups below fix it to a constant instead.
                if (actor.level >= 5) {
                    actor.weaponElement = (byte)Utils.randomBelow(4);
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 23:
            case 24:
            case 26:
                actor.maxHp = 20 * (actor.level + 4);
                actor.attack = calcEnemyAttack(actor.level, 12);
                // Nothing clamps defense here: at level 1 maxHp is 100 and defense is 31 - 100/3 =
                // -2, and since calcRawDamage subtracts defense, a negative value raises the
                // damage result.
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 3 + actor.level / 5);
                actor.dodgeRate = (byte)(actor.level / 5);
                actor.evasion = (byte)(actor.level >> 3);
                if (actor.level >= 5) {
                    actor.weaponElement = 1;
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 25:
                actor.maxHp = 16 * (actor.level + 4);
                actor.attack = calcEnemyAttack(actor.level, 10);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 5 + actor.level / 5);
                actor.dodgeRate = (byte)(5 + (actor.level >> 1));
                actor.evasion = (byte)(5 + (actor.level >> 2));
                if (actor.level >= 5) {
                    actor.weaponElement = 3;
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 27:
                actor.maxHp = 16 * (actor.level + 4);
                actor.attack = calcEnemyAttack(actor.level, 8);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 3 + actor.level / 5);
                actor.dodgeRate = (byte)(5 + (actor.level >> 1));
                actor.evasion = (byte)(5 + (actor.level >> 2));
                if (actor.level >= 5) {
                    actor.weaponElement = (byte)Utils.randomBelow(4);
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 28:
            case 135:
                actor.maxHp = 16 * (actor.level + 4);
                // Types 28 and 135 do not use calcEnemyAttack but a flat formula; at level 5 it
                // gives (60 + 80)/10 = 14. They also receive a random element at every level, not
                // only from level 5.
                actor.attack = (short)((60 + (actor.level << 4)) / 10);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 3 + actor.level / 5);
                actor.dodgeRate = (byte)(5 + (actor.level >> 1));
                actor.evasion = (byte)(5 + (actor.level >> 2));
                actor.weaponElement = (byte)Utils.randomBelow(4);
                actor.armorElement = actor.weaponElement;
                break;
            case 29:
            case 134:
                // This pair scales maxHp from level + 3 rather than level + 4, so level 7 gives
                // 19*10 = 190, and its rates also count from level + 1.
                actor.maxHp = 19 * (actor.level + 1 + 2);
                actor.attack = calcEnemyAttack(actor.level, 10);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 6 + actor.level / 5);
                actor.dodgeRate = (byte)(3 + (actor.level + 1 >> 1));
                actor.evasion = (byte)(4 + (actor.level + 1 >> 2));
                if (actor.level >= 5) {
                    actor.weaponElement = (byte)Utils.randomBelow(4);
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 31:
            case 32:
            case 33:
                actor.maxHp = 16 * (actor.level + 4);
                actor.attack = calcEnemyAttack(actor.level, 10 + Math.max(0, 6 - actor.level));
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 3 + actor.level / 5);
                actor.dodgeRate = (byte)(5 + (actor.level >> 2));
                actor.evasion = (byte)(5 + actor.level / 3);
                if (actor.level >= 5) {
                    actor.weaponElement = 0;
                    actor.armorElement = actor.weaponElement;
                }
                break;
            case 136:
                // Type 136 ignores any incoming level and is always level 28, giving maxHp 50*32 =
                // 1600 and a defense divisor of 8 + 14 = 22.
                actor.level = 28;
                actor.maxHp = 50 * (actor.level + 4);
                actor.attack = calcEnemyAttack(actor.level, 40);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 8 + (actor.level >> 1));
                actor.dodgeRate = (byte)(5 + (actor.level >> 2));
                actor.evasion = (byte)(7 + actor.level / 3);
                break;
            case 137:
                // Only stages 52 and 55 assign a level and attack for type 137; on any other stage
                // the actor keeps the level and attack it already had, yet the lines after these
                // checks still recompute maxHp, defense and rates from that level.
                if (Engine.stageId == 52) {
                    actor.level = 18;
                    actor.attack = calcEnemyAttack(actor.level, 30);
                }

                if (Engine.stageId == 55) {
                    actor.level = 21;
                    actor.attack = calcEnemyAttack(actor.level, 40);
                }

                actor.maxHp = 50 * (actor.level + 4);
                actor.defense = calcEnemyDefense(actor.level, actor.maxHp, 10 + (actor.level >> 1));
                actor.dodgeRate = (byte)(5 + (actor.level >> 2));
                actor.evasion = (byte)(7 + actor.level / 3);
        }

    }

    /**
     * Chooses the drop for a defeated enemy of the given type and level. Types 23/26, 25 and 31/33
     * first get a chance at one special tile each, but only on certain stages, while the matching
     * UnitTable unit is in state 2 and its requirements are not yet met; the same unit ids 58, 54
     * and 56 appear as quests in listQuests. If that chance does not apply or fails, rollDrop
     * decides the ordinary drop, which can be null.
     */
    public static Tile pickDrop(short enemyType, byte level) {
        switch (enemyType) {
            case 23:
            case 26:
                // Every condition must hold, and because && stops at the first false test, the
                // random draw is made only when the stage and quest checks already pass. The
                // chance is 1 in 5 here and for type 25, but 1 in 20 for types 31 and 33.
                if ((Engine.stageId >= 82 && Engine.stageId <= 84 || Engine.stageId >= 54 && Engine.stageId <= 56) && UnitTable.units[58].state == 2 && !UnitTable.meetsRequirements(58) && Utils.randomBelow(5) == 0) {
                    return new Tile((short)67, (byte)-10, (byte)-20, (byte)-10, 1);
                }
                break;
            case 25:
                if ((Engine.stageId >= 60 && Engine.stageId <= 62 || Engine.stageId >= 92 && Engine.stageId <= 93) && UnitTable.units[54].state == 2 && !UnitTable.meetsRequirements(54) && Utils.randomBelow(5) == 0) {
                    return new Tile((short)66, (byte)-10, (byte)-20, (byte)-10, 1);
                }
                break;
            case 31:
            case 33:
                if (Engine.stageId >= 94 && Engine.stageId <= 96 && UnitTable.units[56].state == 2 && !UnitTable.meetsRequirements(56) && Utils.randomBelow(20) == 0) {
                    return new Tile((short)70, (byte)-10, (byte)-20, (byte)-10, 1);
                }
        }

        // Reached for every other type, and also for the listed types whenever their special drop
        // does not happen.
        return rollDrop(level);
    }

    // Rolls out of 100 with bands of 15, 3, 10 and 15; anything above yields nothing.
    private static Tile rollDrop(byte level) {
        // Each threshold includes the bands before it, so the chain below must test them in this
        // order: a roll of 16 is under 18 but not under 15 and lands in the second band, 20 lands
        // in the third, 30 in the fourth, and any roll from 43 up returns null.
        int roll = Utils.randomBelow(100);
        byte threshold = 15;
        boolean inFirstBand = roll < threshold;
        threshold += 3;
        boolean inSecondBand = roll < threshold;
        threshold += 10;
        boolean inThirdBand = roll < threshold;
        threshold += 15;
        boolean inFourthBand = roll < threshold;
        // The first band makes an id-3 tile with a random element among four, enchant tier min(2,
        // level/10), and an amount of 1 plus randomBelow(2) plus up to 3 more when player slot 0
        // outlevels the enemy: player 20 against level 8 adds (20 - 8)/5 = 2, while a weaker
        // player adds 0. These element and tier values are the ones forgeResult reads from an id-3
        // ingredient.
        if (inFirstBand) {
            return new Tile((short)3, (byte)Utils.randomBelow(4), (byte)Math.min(2, level / 10),
            (byte)-10, 1 + Utils.randomBelow(2) + Math.max(0, Math.min(3, (BoardState.levels[0] - level) / 5)));
        } else {
            byte count;
            byte index;
            byte[] candidates;
            if (inSecondBand) {
                // With no spellDrops table this band yields nothing, because control skips to the
                // final return null.
                if (BoardState.spellDrops != null) {
                    count = 0;
                    candidates = new byte[BoardState.spellDrops.length];

                    // A spell qualifies when its grade is at most level/5 and above min(40,
                    // level)/5 - 1: level 23 accepts grade 4 only, while level 45 accepts grades 8
                    // and 9 because the lower bound stops rising at 40. The loop runs from the
                    // last index down, and count ends as the number of kept indexes.
                    for (index = (byte)(BoardState.spellDrops.length - 1); index >= 0; --index)
                        if (BoardState.spellDrops[index].grade <= level / 5 && BoardState.spellDrops[index].grade >
                        Math.min(40, level) / 5 - 1) {
                            candidates[count++] = index;
                        }

                    // The pick is uniform over the kept indexes and hands back the spellDrops tile
                    // itself rather than building a new Tile, unlike the first and fourth bands.
                    return BoardState.spellDrops[candidates[Utils.randomBelow(count)]];
                }
            } else if (inThirdBand) {
                if (BoardState.potionDrops != null) {
                    count = 0;
                    candidates = new byte[BoardState.potionDrops.length];

                    // Potion grades follow overlapping level bands: level 8 keeps grade 0, level
                    // 15 grade 1, and level 25 both grades 1 and 2, since the grade-1 and grade-2
                    // tests both pass above 20.
                    for (index = (byte)(BoardState.potionDrops.length - 1); index >= 0; --index)
                        if (level <= 10 && BoardState.potionDrops[index].grade == 0 || level > 10 && BoardState.potionDrops[index].grade == 1 || level > 20 &&
                        BoardState.potionDrops[index].grade == 2) {
                            candidates[count++] = index;
                        }

                    return BoardState.potionDrops[candidates[Utils.randomBelow(count)]];
                }
            } else if (inFourthBand) {
                // The fourth band mirrors the first but makes an id-4 tile, the ingredient
                // forgeResult turns into enchants 3 to 14.
                return new Tile((short)4, (byte)Utils.randomBelow(4), (byte)Math.min(2, level / 10), (byte)-10,
                1 + Utils.randomBelow(2) + Math.max(0, Math.min(3, (BoardState.levels[0] - level) / 5)));
            }

            return null;
        }
    }

    /**
     * Maps a stage and a speaker code to a display name from DialogueText.characterNames. Each
     * listed stage has its own small table with a default name for codes it does not list; an
     * unlisted stage returns the empty string rather than null, so callers can concatenate the
     * result directly.
     */
    public static String speakerName(int stage, int speaker) {
        switch (stage) {
            case 2:
                switch (speaker) {
                    case 0:
                        // On stages 2 and 4 speaker 0 switches to characterNames[3] only while
                        // unit 23 is in state 4 and unit 25 in state 1 together; any other
                        // combination gives characterNames[0].
                        if (UnitTable.units[23].state == 4 && UnitTable.units[25].state == 1) {
                            return DialogueText.characterNames[3];
                        }

                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[14];
                    case 2:
                        return DialogueText.characterNames[13];
                    case 3:
                        return DialogueText.characterNames[12];
                    default:
                        return DialogueText.characterNames[7];
                }
            case 3:
                switch (speaker) {
                    case 1:
                        return DialogueText.characterNames[11];
                    case 2:
                        return DialogueText.characterNames[9];
                    case 3:
                        return DialogueText.characterNames[10];
                    default:
                        return DialogueText.characterNames[0];
                }
            case 4:
                switch (speaker) {
                    case 0:
                        if (UnitTable.units[23].state == 4 && UnitTable.units[25].state == 1) {
                            return DialogueText.characterNames[3];
                        }

                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[8];
                    case 2:
                        return DialogueText.characterNames[1];
                    default:
                        return DialogueText.characterNames[5];
                }
            case 5:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    default:
                        return DialogueText.characterNames[5];
                }
            case 13:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[1];
                    default:
                        return DialogueText.characterNames[5];
                }
            case 16:
            case 43:
            case 64:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    default:
                        return DialogueText.characterNames[44];
                }
            // Stage 17 gives every speaker code the same name, with no inner switch.
            case 17:
                return DialogueText.characterNames[0];
            case 19:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    default:
                        return DialogueText.characterNames[1];
                }
            case 20:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    default:
                        return DialogueText.characterNames[1];
                }
            case 22:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[1];
                    default:
                        return DialogueText.characterNames[2];
                }
            // Stage 29 lists scattered codes from 10 to 33; codes it skips, such as 13 or 18, fall
            // to characterNames[7].
            case 29:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    case 10:
                        return DialogueText.characterNames[16];
                    case 11:
                        return DialogueText.characterNames[17];
                    case 12:
                        return DialogueText.characterNames[18];
                    case 14:
                        return DialogueText.characterNames[22];
                    case 15:
                        return DialogueText.characterNames[19];
                    case 16:
                        return DialogueText.characterNames[25];
                    case 17:
                        return DialogueText.characterNames[27];
                    case 19:
                        return DialogueText.characterNames[32];
                    case 23:
                        return DialogueText.characterNames[26];
                    case 25:
                        return DialogueText.characterNames[28];
                    case 27:
                        return DialogueText.characterNames[29];
                    case 28:
                        return DialogueText.characterNames[30];
                    case 29:
                        return DialogueText.characterNames[31];
                    case 31:
                        return DialogueText.characterNames[20];
                    case 32:
                        return DialogueText.characterNames[21];
                    case 33:
                        return DialogueText.characterNames[24];
                    default:
                        return DialogueText.characterNames[7];
                }
            case 30:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[33];
                    case 2:
                        return DialogueText.characterNames[34];
                    case 3:
                        return DialogueText.characterNames[35];
                    default:
                        return DialogueText.characterNames[41];
                }
            case 31:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    case 1:
                        return DialogueText.characterNames[36];
                    case 2:
                        return DialogueText.characterNames[37];
                    default:
                        return DialogueText.characterNames[2];
                }
            case 32:
                switch (speaker) {
                    case 1:
                        return DialogueText.characterNames[38];
                    case 2:
                        return DialogueText.characterNames[39];
                    case 3:
                        return DialogueText.characterNames[40];
                    default:
                        return DialogueText.characterNames[0];
                }
            case 33:
                switch (speaker) {
                    case 1:
                        return DialogueText.characterNames[41];
                    case 2:
                        return DialogueText.characterNames[42];
                    case 3:
                        return DialogueText.characterNames[43];
                    default:
                        return DialogueText.characterNames[0];
                }
            case 69:
                switch (speaker) {
                    case 0:
                        return DialogueText.characterNames[0];
                    default:
                        return DialogueText.characterNames[6];
                }
            default:
                return "";
        }
    }

    /**
     * Returns the script number for an NPC variant on a stage, or -1 when the pair has no entry;
     * every inner switch breaks out to that shared -1. Variants 500, 501 and 502 map to 239, 238
     * and 240 on every stage that lists them, and the same variant codes select entries in
     * listQuests, shopIdOf and smithTypeOf.
     */
    public static final int dialogueScriptOf(int stage, int npcVariant) {
        switch (stage) {
            case 2:
                switch (npcVariant) {
                    case 11:
                        // On stage 2 each of these variants has two scripts, chosen by whether
                        // unit 22 is still in state 1: variant 11 gives 15 while it is and 62 once
                        // it has moved on.
                        if (UnitTable.units[22].state == 1) {
                            return 15;
                        }

                        return 62;
                    case 12:
                        if (UnitTable.units[22].state == 1) {
                            return 16;
                        }

                        return 63;
                    case 13:
                        if (UnitTable.units[22].state == 1) {
                            return 17;
                        }

                        return 64;
                    case 15:
                        if (UnitTable.units[22].state == 1) {
                            return 19;
                        }

                        return 66;
                    case 16:
                        if (UnitTable.units[22].state == 1) {
                            return 18;
                        }

                        return 65;
                }
                break;
            case 3:
                switch (npcVariant) {
                    case 500:
                        return 239;
                    case 501:
                        return 238;
                }
                break;
            case 4:
                switch (npcVariant) {
                    case 11:
                        return 78;
                }
                break;
            case 7:
                switch (npcVariant) {
                    case 11:
                        return 86;
                    case 12:
                        return 87;
                    case 13:
                        return 88;
                    case 14:
                        return 89;
                    case 15:
                        return 90;
                }
                break;
            case 8:
                switch (npcVariant) {
                    case 11:
                        return 241;
                    case 12:
                        return 242;
                }
                break;
            case 9:
                switch (npcVariant) {
                    case 11:
                        return 91;
                    case 13:
                        return 92;
                }
                break;
            case 10:
                switch (npcVariant) {
                    case 11:
                        return 93;
                    case 12:
                        return 94;
                    case 501:
                        return 238;
                }
                break;
            case 11:
                switch (npcVariant) {
                    case 11:
                        return 95;
                    case 12:
                        return 96;
                    case 13:
                        return 97;
                    case 502:
                        return 240;
                }
                break;
            case 12:
                switch (npcVariant) {
                    case 11:
                        return 98;
                    case 12:
                        return 99;
                    case 500:
                        return 239;
                }
                break;
            case 13:
                switch (npcVariant) {
                    case 11:
                        return 100;
                    case 12:
                        return 101;
                    case 13:
                        return 102;
                    case 14:
                        return 103;
                    case 15:
                        return 104;
                }
                break;
            case 14:
                switch (npcVariant) {
                    case 11:
                        return 105;
                }
                break;
            case 15:
                switch (npcVariant) {
                    case 11:
                        return 106;
                    case 12:
                        return 107;
                    case 13:
                        return 108;
                }
                break;
            case 16:
                switch (npcVariant) {
                    case 11:
                        return 109;
                    case 12:
                        return 110;
                }
                break;
            case 17:
                switch (npcVariant) {
                    case 11:
                        return 111;
                    case 12:
                        return 112;
                    case 13:
                        return 113;
                    case 14:
                        return 114;
                    case 15:
                        return 115;
                    case 16:
                        return 116;
                    case 17:
                        return 117;
                    case 500:
                        return 239;
                    case 501:
                        return 238;
                    case 502:
                        return 240;
                }
                break;
            case 19:
                switch (npcVariant) {
                    case 11:
                        return 118;
                    case 12:
                        return 119;
                    case 13:
                        return 120;
                    case 14:
                        return 121;
                    case 15:
                        return 122;
                    case 16:
                        return 123;
                    case 17:
                        return 124;
                    case 18:
                        return 125;
                    case 19:
                        return 126;
                    case 20:
                        return 127;
                    case 21:
                        return 128;
                    case 22:
                        return 129;
                    case 23:
                        return 130;
                    case 24:
                        return 131;
                    case 25:
                        return 132;
                    case 26:
                        return 133;
                    case 27:
                        return 134;
                    case 28:
                        return 135;
                    case 29:
                        return 136;
                    case 30:
                        return 137;
                    case 31:
                        return 138;
                    case 100:
                        return 252;
                    case 101:
                        return 253;
                    case 102:
                        // Variants 102 and 103 switch scripts on unit 7 in the same way: 102 gives
                        // 254 while unit 7 is in state 1 and 256 otherwise.
                        if (UnitTable.units[7].state == 1) {
                            return 254;
                        }

                        return 256;
                    case 103:
                        if (UnitTable.units[7].state == 1) {
                            return 255;
                        }

                        return 257;
                }
                break;
            case 20:
                switch (npcVariant) {
                    case 11:
                        return 139;
                    case 12:
                        return 140;
                    case 13:
                        return 141;
                    case 14:
                        return 142;
                }
                break;
            case 21:
                switch (npcVariant) {
                    case 11:
                        return 143;
                }
                break;
            case 22:
                switch (npcVariant) {
                    case 11:
                        return 144;
                    case 12:
                        return 145;
                    case 13:
                        return 146;
                    case 14:
                        return 147;
                    case 15:
                        return 148;
                    case 16:
                        return 149;
                    case 17:
                        return 150;
                    case 502:
                        return 240;
                }
                break;
            case 23:
                switch (npcVariant) {
                    case 11:
                        return 151;
                    case 500:
                        return 239;
                }
                break;
            case 24:
                switch (npcVariant) {
                    case 11:
                        return 152;
                    case 12:
                        return 153;
                    case 501:
                        return 238;
                }
                break;
            case 25:
                switch (npcVariant) {
                    case 11:
                        return 154;
                    case 12:
                        return 155;
                    case 13:
                        return 156;
                }
                break;
            case 26:
                switch (npcVariant) {
                    case 11:
                        return 157;
                }
                break;
            case 27:
                switch (npcVariant) {
                    case 11:
                        return 158;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        // Variants 12 to 19 are mapped by arithmetic, 12 giving 159 and 19 giving
                        // 166, so these script numbers have to stay consecutive.
                        return npcVariant + 147;
                }
                break;
            case 28:
                switch (npcVariant) {
                    case 11:
                        return 167;
                    case 12:
                        return 168;
                    case 13:
                        return 169;
                    case 14:
                        return 170;
                }
                break;
            case 29:
                switch (npcVariant) {
                    case 11:
                    case 12:
                    case 13:
                        // Same arithmetic pattern: 11, 12 and 13 give 171, 172 and 173, while 14
                        // jumps to 243.
                        return npcVariant + 160;
                    case 14:
                        return 243;
                }
                break;
            // Stage 59 keys its only script on variant 1 rather than on the codes from 11 up that
            // other stages use.
            case 59:
                switch (npcVariant) {
                    case 1:
                        return 258;
                }
                break;
            case 85:
                switch (npcVariant) {
                    case 11:
                        return 224;
                    case 12:
                        return 225;
                    case 13:
                        return 226;
                    case 14:
                        return 227;
                    case 15:
                        return 228;
                }
                break;
            case 86:
                switch (npcVariant) {
                    case 11:
                        return 229;
                    case 12:
                        return 230;
                    case 13:
                        return 231;
                    case 14:
                        return 232;
                    case 15:
                        return 233;
                    case 500:
                        return 239;
                    case 501:
                        return 238;
                    case 502:
                        return 240;
                }
                break;
            case 87:
                switch (npcVariant) {
                    case 11:
                        return 234;
                    case 12:
                        return 235;
                }
        }

        return -1;
    }

    // Slot 0 holds the filled length; entries start at 1, and 121 is appended when any were added.
    public static final int[] listQuests(int stage, int npcVariant) {
        // Seven slots fit the largest case exactly: stage 23 variant 500 can add five quests in
        // slots 1 to 5, and the closing 121 takes slot 6, leaving count at 7. Adding one more
        // possible quest to any branch would need a larger array.
        int[] quests = new int[7];
        int count = 1;
        // An unlisted stage or variant leaves count at 1, so the caller receives a list whose
        // length entry says it is empty and hasQuestToHandIn and hasQuestToOffer return false at
        // once.
        switch (stage) {
            case 3:
            case 17:
                switch (npcVariant) {
                    case 500:
                        if (UnitTable.canOffer(118)) {
                            quests[count++] = 118;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                        break;
                    case 501:
                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 5:
            case 12:
                switch (npcVariant) {
                    case 500:
                        if (UnitTable.canOffer(118)) {
                            quests[count++] = 118;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 9:
                switch (npcVariant) {
                    case 11:
                        // Some quests are listed only when meetsRequirements passes and others
                        // only when canOffer does, and the same quest can be listed under
                        // different NPCs that way, as 63 is here and under stage 87 variant 12.
                        if (UnitTable.meetsRequirements(63)) {
                            quests[count++] = 63;
                        }

                        if (UnitTable.canOffer(64)) {
                            quests[count++] = 64;
                        }

                        // The canOffer-else-meetsRequirements pair adds quest 66 at most once,
                        // whichever test passes; meetsRequirements is consulted only when canOffer
                        // fails.
                        if (UnitTable.canOffer(66)) {
                            quests[count++] = 66;
                        } else if (UnitTable.meetsRequirements(66)) {
                            quests[count++] = 66;
                        }
                }
                break;
            case 10:
                switch (npcVariant) {
                    case 501:
                        if (UnitTable.canOffer(62)) {
                            quests[count++] = 62;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 19:
                switch (npcVariant) {
                    case 11:
                        if (UnitTable.canOffer(57)) {
                            quests[count++] = 57;
                        } else if (UnitTable.meetsRequirements(57)) {
                            quests[count++] = 57;
                        }
                        break;
                    case 15:
                        if (UnitTable.canOffer(52)) {
                            quests[count++] = 52;
                        }
                        break;
                    case 16:
                        if (UnitTable.canOffer(74)) {
                            quests[count++] = 74;
                        } else if (UnitTable.meetsRequirements(74)) {
                            quests[count++] = 74;
                        }
                        break;
                    case 17:
                        if (UnitTable.meetsRequirements(71)) {
                            quests[count++] = 71;
                        }
                        break;
                    case 18:
                        if (UnitTable.canOffer(72)) {
                            quests[count++] = 72;
                        }
                        break;
                    case 20:
                        if (UnitTable.canOffer(68)) {
                            quests[count++] = 68;
                        } else if (UnitTable.meetsRequirements(68)) {
                            quests[count++] = 68;
                        }
                        break;
                    case 21:
                        if (UnitTable.meetsRequirements(70)) {
                            quests[count++] = 70;
                        }
                        break;
                    case 22:
                        if (UnitTable.canOffer(70)) {
                            quests[count++] = 70;
                        }
                        break;
                    case 24:
                        if (UnitTable.canOffer(56)) {
                            quests[count++] = 56;
                        } else if (UnitTable.meetsRequirements(56)) {
                            quests[count++] = 56;
                        }
                        break;
                    case 25:
                        if (UnitTable.canOffer(69)) {
                            quests[count++] = 69;
                        } else if (UnitTable.meetsRequirements(69)) {
                            quests[count++] = 69;
                        }
                        break;
                    case 26:
                        if (UnitTable.meetsRequirements(72)) {
                            quests[count++] = 72;
                        }

                        if (UnitTable.canOffer(73)) {
                            quests[count++] = 73;
                        }
                        break;
                    case 27:
                        if (UnitTable.meetsRequirements(73)) {
                            quests[count++] = 73;
                        }
                        break;
                    case 29:
                        if (UnitTable.canOffer(71)) {
                            quests[count++] = 71;
                        }
                }
                break;
            case 20:
                switch (npcVariant) {
                    case 11:
                        if (UnitTable.canOffer(55)) {
                            quests[count++] = 55;
                        } else if (UnitTable.meetsRequirements(55)) {
                            quests[count++] = 55;
                        }
                }
                break;
            case 22:
                switch (npcVariant) {
                    case 13:
                        if (UnitTable.meetsRequirements(67)) {
                            quests[count++] = 67;
                        }
                        break;
                    case 15:
                        if (UnitTable.canOffer(54)) {
                            quests[count++] = 54;
                        } else if (UnitTable.meetsRequirements(54)) {
                            quests[count++] = 54;
                        }
                }
                break;
            case 23:
                switch (npcVariant) {
                    case 500:
                        if (UnitTable.meetsRequirements(52)) {
                            quests[count++] = 52;
                        }

                        if (UnitTable.canOffer(53)) {
                            quests[count++] = 53;
                        }

                        if (UnitTable.canOffer(118)) {
                            quests[count++] = 118;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 24:
                switch (npcVariant) {
                    case 501:
                        if (UnitTable.meetsRequirements(53)) {
                            quests[count++] = 53;
                        }

                        if (UnitTable.canOffer(67)) {
                            quests[count++] = 67;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 85:
                switch (npcVariant) {
                    case 15:
                        if (UnitTable.canOffer(59)) {
                            quests[count++] = 59;
                        } else if (UnitTable.meetsRequirements(59)) {
                            quests[count++] = 59;
                        }

                        if (UnitTable.canOffer(60)) {
                            quests[count++] = 60;
                        } else if (UnitTable.meetsRequirements(60)) {
                            quests[count++] = 60;
                        }
                }
                break;
            case 86:
                switch (npcVariant) {
                    case 12:
                        if (UnitTable.meetsRequirements(62)) {
                            quests[count++] = 62;
                        }

                        if (UnitTable.canOffer(65)) {
                            quests[count++] = 65;
                        } else if (UnitTable.meetsRequirements(65)) {
                            quests[count++] = 65;
                        }
                        break;
                    case 13:
                        if (UnitTable.canOffer(61)) {
                            quests[count++] = 61;
                        } else if (UnitTable.meetsRequirements(61)) {
                            quests[count++] = 61;
                        }
                        break;
                    case 500:
                        if (UnitTable.canOffer(118)) {
                            quests[count++] = 118;
                        }

                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                        break;
                    case 501:
                        if (UnitTable.canOffer(119)) {
                            quests[count++] = 119;
                        }

                        if (UnitTable.canOffer(120)) {
                            quests[count++] = 120;
                        }
                }
                break;
            case 87:
                switch (npcVariant) {
                    case 12:
                        if (UnitTable.canOffer(58)) {
                            quests[count++] = 58;
                        } else if (UnitTable.meetsRequirements(58)) {
                            quests[count++] = 58;
                        }

                        if (UnitTable.canOffer(63)) {
                            quests[count++] = 63;
                        }

                        if (UnitTable.meetsRequirements(64)) {
                            quests[count++] = 64;
                        }
                }
        }

        // 121 is appended only when at least one quest was found, so an empty list stays empty;
        // hasQuestToHandIn and hasQuestToOffer never count it because they ignore ids from 115 up.
        if (count > 1) {
            quests[count++] = 121;
        }

        // Slot 0 is written last and counts itself: two quests plus 121 give 4, and readers loop
        // from index 1 while below that value.
        quests[0] = count;
        return quests;
    }

    /**
     * Reports whether the NPC's quest list holds an id below 115 whose unit is in state 3, or in
     * state 2 with its requirements met. The list is rebuilt through listQuests on each call, so
     * the answer follows UnitTable changes immediately.
     */
    public static boolean hasQuestToHandIn(int stage, int npcVariant) {
        int[] quests = listQuests(stage, npcVariant);
        if (quests[0] == 1) {
            return false;
        } else {
            for(int index = 1; index < quests[0]; ++index) {
                if (quests[index] < 115 && (UnitTable.units[quests[index]].state == 3 || UnitTable.units[quests[index]].state == 2 &&
                UnitTable.meetsRequirements(quests[index]))) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Reports whether the NPC's list holds an id below 115 whose unit is still in state 1; ids of
     * 115 and above never count, whatever their state.
     */
    public static boolean hasQuestToOffer(int stage, int npcVariant) {
        int[] quests = listQuests(stage, npcVariant);
        if (quests[0] == 1) {
            return false;
        } else {
            for(int index = 1; index < quests[0]; ++index) {
                if (UnitTable.units[quests[index]].state == 1 && quests[index] < 115) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The switch has only a default branch, so every key yields -1.
     */
    public static final int defaultIndex(int key) {
        switch (key) {
            default:
                return -1;
        }
    }

    /**
     * Like defaultIndex, every key yields -1.
     */
    public static final int fallbackIndex(int key) {
        switch (key) {
            default:
                return -1;
        }
    }

    /**
     * Gives 0 for variant 500 and 1 for variant 501 on the stages that have them, else -1. Stages
     * 10 and 24 know only 501 and stages 12 and 23 only 500, so the same variant can have a shop
     * on one stage and none on another.
     */
    public static final int shopIdOf(int stage, int npcVariant) {
        switch (stage) {
            case 3:
            case 17:
            case 86:
                switch (npcVariant) {
                    case 500:
                        return 0;
                    case 501:
                        return 1;
                }
                break;
            case 10:
            case 24:
                switch (npcVariant) {
                    case 501:
                        return 1;
                }
                break;
            case 12:
            case 23:
                switch (npcVariant) {
                    case 500:
                        return 0;
                }
        }

        return -1;
    }

    /**
     * Only variant 500 on six stages yields smith kind 1; everything else gives -1. Kind 1 is the
     * only kind smithCategories expands.
     */
    public static final byte smithTypeOf(int stage, int npcVariant) {
        switch (stage) {
            case 3:
            case 5:
            case 12:
            case 17:
            case 23:
            case 86:
                switch (npcVariant) {
                    case 500:
                        return 1;
                }
        }

        return -1;
    }

    /**
     * Kind 1 becomes {10, 11}, filled from the top index down, and these are exactly the two kinds
     * recipeIdsOf handles; any other kind returns null.
     */
    public static final int[] smithCategories(int kind) {
        int[] categories = null;
        switch (kind) {
            case 1:
                categories = new int[2];

                for(int index = categories.length - 1; index >= 0; --index) {
                    categories[index] = index + 10;
                }
        }

        return categories;
    }

    /**
     * Collects recipe ids from recipeBounds[kind] up to but not including recipeBounds[kind + 1],
     * appending one at a time; with bounds 4 and 7 the result would hold 4, 5 and 6. Another kind,
     * or bounds that give an empty range, leave the result null.
     */
    public static final int[] recipeIdsOf(int kind) {
        int[] recipeIds = null;
        int index;
        switch (kind) {
            case 10:
                for(index = GameData.recipeBounds[10]; index < GameData.recipeBounds[11]; ++index) {
                    recipeIds = Utils.appendInt(recipeIds, index);
                }
                break;
            case 11:
                for(index = GameData.recipeBounds[11]; index < GameData.recipeBounds[12]; ++index) {
                    recipeIds = Utils.appendInt(recipeIds, index);
                }
        }

        return recipeIds;
    }

    /**
     * Strength grows by 7/5 per level from a base of 7, multiplying before the integer division:
     * level 10 gives 7 + 14 = 21. Armor enchant 9, 10 or 11, the enchants forgeResult makes from
     * an element-2 ingredient, adds 3, 6 or 9. The enchant is read from the global equipSlots
     * whatever slot is passed, and the result is floored at 0.
     */
    public static short calcStrength(byte slot) {
        int value = 7 + (BoardState.levels[slot] * 7) / 5;
        if (BoardState.equipSlots[1] != -1) {
            switch (BoardState.tiles[BoardState.equipSlots[1]].enchant) {
                case 9:
                    value += 3;
                    break;
                case 10:
                    value += 6;
                    break;
                case 11:
                    value += 9;
            }
        }

        if (value < 0) {
            value = 0;
        }

        return (short)value;
    }

    /**
     * Same shape as calcStrength with 6/5 per level from 6, so level 10 gives 18; armor enchants 3
     * to 5, made by forgeResult from element 0, add 3, 6 or 9.
     */
    public static short calcConstitution(byte slot) {
        int value = 6 + (BoardState.levels[slot] * 6) / 5;
        if (BoardState.equipSlots[1] != -1) {
            switch (BoardState.tiles[BoardState.equipSlots[1]].enchant) {
                case 3:
                    value += 3;
                    break;
                case 4:
                    value += 6;
                    break;
                case 5:
                    value += 9;
            }
        }

        if (value < 0) {
            value = 0;
        }

        return (short)value;
    }

    /**
     * Agility gains 10/5, that is 2, per level from 8, so level 10 gives 28; armor enchants 12 to
     * 14, made from element 3 in forgeResult, add 3, 6 or 9.
     */
    public static short calcAgility(byte slot) {
        int value = 8 + (BoardState.levels[slot] * 10) / 5;
        if (BoardState.equipSlots[1] != -1) {
            switch (BoardState.tiles[BoardState.equipSlots[1]].enchant) {
                case 12:
                    value += 3;
                    break;
                case 13:
                    value += 6;
                    break;
                case 14:
                    value += 9;
            }
        }

        if (value < 0) {
            value = 0;
        }

        return (short)value;
    }

    /**
     * Spirit gains 9/5 per level from 7, so level 10 gives 25; armor enchants 6 to 8, made from
     * element 1 in forgeResult, add 3, 6 or 9.
     */
    public static short calcSpirit(byte slot) {
        int value = 7 + (BoardState.levels[slot] * 9) / 5;
        if (BoardState.equipSlots[1] != -1) {
            switch (BoardState.tiles[BoardState.equipSlots[1]].enchant) {
                case 6:
                    value += 3;
                    break;
                case 7:
                    value += 6;
                    break;
                case 8:
                    value += 9;
            }
        }

        if (value < 0) {
            value = 0;
        }

        return (short)value;
    }

    /**
     * Life is 60 plus 16 per level plus the armor life bonus: level 10 in grade-2 id-45 armor
     * gives 60 + 160 + 15 = 235.
     */
    public static short calcMaxLife(byte slot) {
        return (short)(60 + BoardState.levels[slot] * 16 + getArmorLifeBonus(slot));
    }

    /**
     * Defense is twice constitution plus the armor defense bonus: level 10 in grade-1 id-45 armor
     * gives 36 + 16 = 52.
     */
    public static short calcDefense(byte slot) {
        return (short)((calcConstitution(slot) << 1) + getArmorDefenseBonus(slot));
    }

    /**
     * Leaves out the armor defense bonus but still counts any constitution enchant on the armor,
     * because calcConstitution reads equipSlots itself.
     */
    public static short calcBaseDefense() {
        return (short)(calcConstitution((byte)0) << 1);
    }

    /**
     * Attack is twice strength plus the global attackBonus plus the weapon bonus: level 10, no
     * enchant, no attackBonus and a grade-2 id-42 weapon give 42 + 30 = 72.
     */
    public static short calcAttack(byte slot) {
        return (short)((calcStrength(slot) << 1) + BoardState.attackBonus + getWeaponAttackBonus(slot));
    }

    /**
     * Like calcAttack for slot 0 without the weapon bonus; a strength enchant on the armor still
     * counts through calcStrength.
     */
    public static short calcBaseAttack() {
        return (short)((calcStrength((byte)0) << 1) + BoardState.attackBonus);
    }

    /**
     * Every slot gets the same cap of 100.
     */
    public static byte getMaxRate(byte slot) {
        return 100;
    }

    /**
     * Subtraction binds before the shift, so this is (spirit - level) halved plus 10 plus the
     * id-46 armor hit bonus: level 10 with spirit 25 gives 10 + 7 = 17, cast to byte.
     */
    public static byte calcHitRate(byte slot) {
        return (byte)(10 + (calcSpirit(slot) - BoardState.levels[slot] >> 1) + getArmorHitBonus(slot));
    }

    public static byte calcBaseHitRate() {
        return (byte)(10 + (calcSpirit((byte)0) - BoardState.levels[0] >> 1));
    }

    /**
     * Same precedence as calcHitRate: level 10 with agility 28 gives 10 + 9 = 19, plus grade + 1
     * when an id-42 weapon is equipped.
     */
    public static byte calcDodgeRate(byte slot) {
        return (byte)(10 + (calcAgility(slot) - BoardState.levels[slot] >> 1) + getWeaponDodgeBonus(slot));
    }

    public static byte calcBaseDodgeRate() {
        return (byte)(10 + (calcAgility((byte)0) - BoardState.levels[0] >> 1));
    }

    /**
     * Cubes level + 1 after storing it in a byte: level 9 gives 1000.
     */
    public static int cubedLevel(byte slot) {
        byte level = (byte)(BoardState.levels[slot] + 1);
        return level * level * level;
    }

    /**
     * Squares the actor's level + 1, again held in a byte first: level 4 gives 25.
     */
    public static short squareLevel(Actor actor) {
        byte level = (byte)(actor.level + 1);
        return (short)(level * level);
    }

    /**
     * Scales the factor by level through two linear terms, with one truncating division at the
     * end. Level 9 with factor 30 gives (60 + 144 + 61*30) * 61 / (87*30) = 2034*61/2610 = 47. A
     * factor of 0 would divide by zero; every caller in this class passes 8 or more.
     */
    public static short calcEnemyAttack(int level, int factor) {
        return (short)((60 + (level << 4) + (level * 5 + 16) * factor) * (level * 5 + 16) / ((24 + 7 * level) * factor));
    }

    /**
     * Subtracts hp/divisor from 24 + 7*level with no clamp, so the divisor must be non-zero and
     * the result can go below zero, as type 23 at level 1 shows in initDerived.
     */
    public static short calcEnemyDefense(int level, int hp, int divisor) {
        return (short)(24 + 7 * level - hp / divisor);
    }

    /**
     * Scales attack by the level ratio (24 + 7L)/(16 + 5L) and subtracts defense: attack 47 at
     * level 9 gives 47*87/61 = 67, and defense 28 leaves 39. The result is not floored, so it can
     * be zero or negative.
     */
    public static int calcRawDamage(short attack, byte level, short defense, byte targetLevel) {
        return attack * (24 + 7 * level) / (16 + 5 * level) - defense;
    }

    /**
     * Multiplies by a percentage of 100 plus 5 per level of advantage, clamped to 10 through 150:
     * four levels ahead gives 120%, twenty behind computes 0% and is raised to 10%.
     */
    public static int scaleByDifference(int value, byte ownLevel, byte otherLevel) {
        return value * Math.max(10, Math.min(150, 100 + 5 * (ownLevel - otherLevel))) / 100;
    }

    /**
     * Relation -1 raises the value to 105% plus 5 points per unit that 2*own - other exceeds zero;
     * relation 1 lowers it from 95% by 5 points per unit of 2*other - own. With own 5 and other 8,
     * relation -1 gives 115% and relation 1 gives 40%. Any other relation returns the value
     * unchanged.
     */
    public static int adjustByRelation(byte relation, int value, byte ownLevel, byte otherLevel) {
        if (relation == -1) {
            value = value * (105 + Math.max(0, 5 * ((ownLevel << 1) - otherLevel))) / 100;
        } else if (relation == 1) {
            value = value * (95 - Math.max(0, 5 * ((otherLevel << 1) - ownLevel))) / 100;
        }

        return value;
    }

    /**
     * Spreads the value over 90% to 109% using randomBelow(20), truncating, and never returns less
     * than 1: 50 becomes 45 to 54, and 0 becomes 1.
     */
    public static int randomizeValue(int value) {
        return Math.max(1, value * (90 + Utils.randomBelow(20)) / 100);
    }

    /**
     * Hits when the draw is at most 100 minus the target's evasion plus 3 per level the attacker
     * leads: evasion 10 at equal level needs a draw of 90 or less, and a 4-level lead raises the
     * bound to 102, so every draw from randomBelow(100) hits.
     */
    public static boolean rollHit(Actor attacker, Actor target) {
        if (Utils.randomBelow(100) <= 100 - target.evasion + 3 * (attacker.level - target.level)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dodges when the draw is at most dodgeRate plus twice the defender's level lead, the
     * subtraction happening before the shift: dodgeRate 7 at equal level needs 7 or less, and
     * trailing by 4 lowers the bound to -1, which no non-negative draw meets.
     */
    public static boolean rollDodge(Actor defender, Actor attacker) {
        if (Utils.randomBelow(100) <= defender.dodgeRate + (defender.level - attacker.level << 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Combines a base item in ingredients[0] with a material in ingredients[1] into one new tile,
     * or returns null for a null array or a material whose id is neither 3 nor 4. An id-3 material
     * transplants its element onto the base while the base keeps its enchant and grade. A non-null
     * array must hold at least two non-null tiles.
     */
    public static Tile forgeResult(Tile[] ingredients) {
        if (ingredients == null) {
            return null;
        } else {
            Tile merged = null;
            if (ingredients[1].id == 3) {
                merged = new Tile(ingredients[0].id, ingredients[1].element, ingredients[0].enchant, ingredients[0].grade, 1);
            } else if (ingredients[1].id == 4) {
                // An id-4 material turns its element and tier into one of twelve enchants: element
                // 0 to 3 picks the group of three starting at 3, 6, 9 or 12, and tier 0 to 2 picks
                // within it, so element 2 at tier 1 gives enchant 10, which calcStrength turns
                // into +6. An element or tier outside those ranges keeps the base's own enchant.
                byte enchant = ingredients[0].enchant;
                switch (ingredients[1].element) {
                    case 0:
                        switch (ingredients[1].enchant) {
                            case 0:
                                enchant = 3;
                                break;
                            case 1:
                                enchant = 4;
                                break;
                            case 2:
                                enchant = 5;
                        }
                        break;
                    case 1:
                        switch (ingredients[1].enchant) {
                            case 0:
                                enchant = 6;
                                break;
                            case 1:
                                enchant = 7;
                                break;
                            case 2:
                                enchant = 8;
                        }
                        break;
                    case 2:
                        switch (ingredients[1].enchant) {
                            case 0:
                                enchant = 9;
                                break;
                            case 1:
                                enchant = 10;
                                break;
                            case 2:
                                enchant = 11;
                        }
                        break;
                    case 3:
                        switch (ingredients[1].enchant) {
                            case 0:
                                enchant = 12;
                                break;
                            case 1:
                                enchant = 13;
                                break;
                            case 2:
                                enchant = 14;
                        }
                }

                merged = new Tile(ingredients[0].id, ingredients[0].element, enchant, ingredients[0].grade, 1);
            }

            return merged;
        }
    }

    /**
     * Reads the weapon from equipSlots[0], where -1 means nothing is equipped, and passes it to
     * attackBonusOf.
     */
    public static int getWeaponAttackBonus(byte slot) {
        int bonus = 0;
        if (BoardState.equipSlots[0] != -1) {
            bonus = attackBonusOf(BoardState.tiles[BoardState.equipSlots[0]]);
        }

        return bonus;
    }

    /**
     * Gives 10, 8 or 6 per grade step for ids 42, 43 and 44, counting grade 0 as one step: grade 2
     * of id 42 gives 30. getStats reports the same numbers in entry 7 for ids 42 and 44; any other
     * id gives 0.
     */
    public static int attackBonusOf(Tile tile) {
        int bonus;
        byte grade = (byte)(tile.grade + 1);
        switch (tile.id) {
            case 42:
                bonus = 10 * grade;
                break;
            case 43:
                bonus = 8 * grade;
                break;
            case 44:
                bonus = 6 * grade;
                break;
            default:
                bonus = 0;
        }

        return bonus;
    }

    /**
     * Reads the armor from equipSlots[1], where -1 means nothing is equipped, and passes it to
     * defenseBonusOf.
     */
    public static short getArmorDefenseBonus(byte slot) {
        short bonus = 0;
        if (BoardState.equipSlots[1] != -1) {
            bonus = defenseBonusOf(BoardState.tiles[BoardState.equipSlots[1]]);
        }

        return bonus;
    }

    /**
     * With g = grade + 1, id 45 gives 9g - 1, less one more when g is even (grade 0 gives 8, grade
     * 1 gives 16), and id 46 gives half of 15g less 2 (grade 0 gives 5, grade 1 gives 13).
     * getStats puts the same values in entry 7 for these ids.
     */
    public static short defenseBonusOf(Tile tile) {
        short bonus;
        byte grade = (byte)(tile.grade + 1);
        switch (tile.id) {
            case 45:
                bonus = (short)(9 * grade - 1 - (grade + 1 & 1));
                break;
            case 46:
                bonus = (short)((15 * grade >> 1) - 2);
                break;
            default:
                bonus = 0;
        }

        return bonus;
    }

    /**
     * Only id-45 armor adds life, 5 per grade step, so grade 2 gives 15.
     */
    public static short getArmorLifeBonus(byte slot) {
        byte grade;
        short bonus = 0;
        if (BoardState.equipSlots[1] != -1) {
            grade = (byte)(BoardState.tiles[BoardState.equipSlots[1]].grade + 1);
            switch (BoardState.tiles[BoardState.equipSlots[1]].id) {
                case 45:
                    bonus = (short)(grade * 5);
                    break;
                default:
                    break;
            }
        }

        return bonus;
    }

    /**
     * Only an id-42 weapon adds dodge, equal to its grade + 1.
     */
    public static byte getWeaponDodgeBonus(byte slot) {
        byte grade;
        byte bonus = 0;
        if (BoardState.equipSlots[0] != -1) {
            grade = (byte)(BoardState.tiles[BoardState.equipSlots[0]].grade + 1);
            switch (BoardState.tiles[BoardState.equipSlots[0]].id) {
                case 42:
                    bonus = grade;
                    break;
                default:
                    break;
            }
        }

        return bonus;
    }

    /**
     * Only id-46 armor adds hit rate, equal to its grade + 1.
     */
    public static byte getArmorHitBonus(byte slot) {
        byte grade;
        byte bonus = 0;
        if (BoardState.equipSlots[1] != -1) {
            grade = (byte)(BoardState.tiles[BoardState.equipSlots[1]].grade + 1);
            switch (BoardState.tiles[BoardState.equipSlots[1]].id) {
                case 46:
                    bonus = grade;
                    break;
                default:
                    break;
            }
        }

        return bonus;
    }

    /**
     * For id-46 armor this is getStats entry 9, which is 1 from grade 5 up and 0 below; any other
     * armor, or none, gives 0.
     */
    public static int getArmorSpeedBonus() {
        if (BoardState.equipSlots[1] != -1 && BoardState.tiles[BoardState.equipSlots[1]].id == 46) {
            return getStats(BoardState.tiles[BoardState.equipSlots[1]])[9];
        } else {
            return 0;
        }
    }

    /**
     * Chooses a color value from the first matching substring of the image name, tested in a fixed
     * order: "0000" or "0003", then "0002", "04", "06" and "07", else 0. Matching is by substring
     * anywhere in the name, so order settles overlaps: a name holding both "0002" and "04" takes
     * the "0002" value. A null name would throw at the first indexOf.
     */
    public static int backgroundColorOf(String imageName) {
        if (imageName.indexOf("0000") <= -1 && imageName.indexOf("0003") <= -1) {
            if (imageName.indexOf("0002") > -1) {
                return 5982793;
            } else if (imageName.indexOf("04") > -1) {
                return 1397546;
            } else if (imageName.indexOf("06") > -1) {
                return 16777215;
            } else if (imageName.indexOf("07") > -1) {
                return 16777215;
            } else {
                return 0;
            }
        } else {
            return 4623663;
        }
    }

    /**
     * Maps a stage to one of thirteen area groups, 0 to 12, or -1 when no range covers it, as for
     * stage 13 or 59. Tests run in order and the third one is negated, so stages 58, 60-62 and
     * 92-93 take its else branch and return 2. Stage 43 gives 1 and stage 5 gives 6.
     */
    public static byte areaOf(byte stage) {
        if (stage >= 45 && stage <= 53) {
            return 0;
        } else if (stage >= 40 && stage <= 44) {
            return 1;
        } else if (stage != 58 && (stage < 60 || stage > 62) && (stage < 92 || stage > 93)) {
            if (stage >= 104 && stage <= 106) {
                return 3;
            } else if (stage >= 85 && stage <= 87) {
                return 4;
            } else if (stage >= 97 && stage <= 99) {
                return 5;
            } else if (stage >= 19 && stage <= 30 || stage == 1 || stage == 5 || stage == 6) {
                return 6;
            } else if (stage >= 94 && stage <= 96 || stage == 57) {
                return 7;
            } else if (stage >= 7 && stage <= 12) {
                return 8;
            } else if (stage >= 100 && stage <= 103) {
                return 9;
            } else if (stage >= 63 && stage <= 81 || stage == 107) {
                return 10;
            } else if (stage >= 82 && stage <= 84 || stage >= 54 && stage <= 56) {
                return 11;
            } else {
                return (byte)(stage >= 2 && stage <= 4 ? 12 : -1);
            }
        } else {
            return 2;
        }
    }

    /**
     * Builds one flag per area group: flag i is set when the stage falls in a range close to the
     * one areaOf maps to i, or when stage and area match one of a few listed pairs. Flags 1, 3, 5,
     * 8 and 9 also need a particular unit in state 4. The array length comes from GameData.areaIds
     * and must be at least 13. For stage 99 with area 1, flag 4 is set, flag 5 too when unit 11 is
     * in state 4, and flag 8 when unit 21 is.
     */
    public static boolean[] computeFlags(int stage, int area) {
        boolean[] flags = new boolean[GameData.areaIds.length];

        int index;
        for(index = flags.length - 1; index >= 0; --index) {
            flags[index] = false;
        }

        if (stage >= 45 && stage <= 53 || stage == 43 && area == 0) {
            flags[0] = true;
        }

        if (UnitTable.units[13].state == 4 &&
        (stage >= 40 && stage <= 43 || stage == 45 && area == 0 || stage == 85 && area == 0)) {
            flags[1] = true;
        }

        if (stage == 58 || stage >= 60 && stage <= 62 || stage >= 92 && stage <= 93 || stage == 104 && area == 0) {
            flags[2] = true;
        }

        if (UnitTable.units[7].state == 4 && (stage == 60 && area == 0 || stage == 19 && area == 13 || stage >= 104 && stage <= 106)) {
            flags[3] = true;
        }

        if (stage == 99 && area == 1 || stage == 40 && area == 1 || stage >= 85 && stage <= 87) {
            flags[4] = true;
        }

        if (UnitTable.units[11].state == 4 &&
        (stage >= 97 && stage <= 99 || stage == 85 && area == 5 || stage == 7 && area == 6 || stage == 19 && area == 14)) {
            flags[5] = true;
        }

        if (stage >= 19 && stage <= 30 || stage == 106 && area == 1 || stage == 97 && area == 0 || stage == 94 && area == 0) {
            flags[6] = true;
        }

        if (stage >= 94 && stage <= 96 || stage == 19 && area == 15 || stage == 2 && area == 0) {
            flags[7] = true;
        }

        if (UnitTable.units[21].state == 4 &&
        (stage == 100 && area == 0 || stage == 99 && area == 1 || stage == 83 && area == 0 || stage >= 7 && stage <= 12)) {
            flags[8] = true;
        }

        if (UnitTable.units[28].state == 4 && (stage >= 100 && stage <= 103 || stage == 7 && area == 0 || stage == 63 && area == 1)) {
            flags[9] = true;
        }

        if (stage >= 63 && stage <= 81 || stage == 103 && area == 1) {
            flags[10] = true;
        }

        if (stage >= 82 && stage <= 84 || stage == 7 && area == 6) {
            flags[11] = true;
        }

        // Flag 12 is set for every area on stage 2, while areaOf gives group 12 to stages 2
        // through 4.
        if (stage == 2 || stage == 95 && area == 2) {
            flags[12] = true;
        }

        return flags;
    }

    /**
     * Sets derived flag i when both flags of its fixed pair are set: derived 0 needs flags 0 and
     * 1, derived 7 needs flags 7 and 12. The input needs at least 13 entries and
     * GameData.areaLinks at least 12. With the stage-99 example from computeFlags and both units
     * in state 4, derived 4 (flags 5 and 4) and derived 5 (flags 5 and 8) come out true.
     */
    public static boolean[] deriveFlags(boolean[] flags) {
        boolean[] derived = new boolean[GameData.areaLinks.length];

        int index;
        for(index = derived.length - 1; index >= 0; --index) {
            derived[index] = false;
        }

        if (flags[0] && flags[1]) {
            derived[0] = true;
        }

        if (flags[1] && flags[4]) {
            derived[1] = true;
        }

        if (flags[2] && flags[3]) {
            derived[2] = true;
        }

        if (flags[3] && flags[6]) {
            derived[3] = true;
        }

        if (flags[5] && flags[4]) {
            derived[4] = true;
        }

        if (flags[5] && flags[8]) {
            derived[5] = true;
        }

        if (flags[6] && flags[5]) {
            derived[6] = true;
        }

        if (flags[7] && flags[12]) {
            derived[7] = true;
        }

        if (flags[8] && flags[9]) {
            derived[8] = true;
        }

        if (flags[9] && flags[10]) {
            derived[9] = true;
        }

        if (flags[8] && flags[11]) {
            derived[10] = true;
        }

        if (flags[6] && flags[7]) {
            derived[11] = true;
        }

        return derived;
    }

    /**
     * Returns 0 for stages 2, 7, 13, 40-41, 82-85, 94-97, 99 and 100-106, 2 for 45-53, 58, 60-62
     * and 92-93, and -1 for everything else, so stage 98 gives -1 although 97 and 99 give 0. The
     * long test is true when the stage is in none of the 0 stages, which is why 0 is set in the
     * else branch.
     */
    public static byte stageTypeOf(byte stage) {
        byte type = -1;
        if ((stage < 40 || stage > 41) && stage != 2 && stage != 7 && stage != 13 && stage != 97 && stage != 99 && stage != 85 &&
        (stage < 94 || stage > 96) &&
        (stage < 104 || stage > 106) && (stage < 82 || stage > 84) && (stage < 100 || stage > 103)) {
            if ((stage >= 45 && stage <= 53 || stage >= 60 && stage <= 62 || stage >= 92 && stage <= 93 || stage == 58)) {
                type = 2;
            }
        } else {
            type = 0;
        }

        return type;
    }

    /**
     * Once unit 31 is in state 4 nothing can be used on any stage. Before that, stage 59 allows
     * item 1 and stage 77 allows items 1 and 2; every other stage or item returns false.
     */
    public static boolean canUse(byte stage, short item) {
        if (UnitTable.units[31].state == 4) {
            return false;
        } else {
            switch (stage) {
                case 59:
                    if (item == 1) {
                        return true;
                    }

                    return false;
                case 77:
                    if (item == 1) {
                        return true;
                    }

                    if (item == 2) {
                        return true;
                    }

                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Picks the objective from the first pair where one unit is finished (state 4) and the next is
     * still in state 1, walking the chain 2, 9, 38, 10 and then 11, 12, 13, 21, 28. The steps
     * 11-12 and 12-13 use texts 4 and 3 in that swapped order. When no pair matches, unit 28 in
     * state 4 gives text 7 and any other state text 8.
     */
    public static String currentObjective() {
        if (UnitTable.units[2].state == 4 && UnitTable.units[9].state == 1) {
            return DialogueText.objectiveTexts[0];
        } else if (UnitTable.units[9].state == 4 && UnitTable.units[38].state == 1) {
            return DialogueText.objectiveTexts[1];
        } else if (UnitTable.units[38].state == 4 && UnitTable.units[10].state == 1) {
            return DialogueText.objectiveTexts[2];
        } else if (UnitTable.units[11].state == 4 && UnitTable.units[12].state == 1) {
            return DialogueText.objectiveTexts[4];
        } else if (UnitTable.units[12].state == 4 && UnitTable.units[13].state == 1) {
            return DialogueText.objectiveTexts[3];
        } else if (UnitTable.units[13].state == 4 && UnitTable.units[21].state == 1) {
            return DialogueText.objectiveTexts[5];
        } else if (UnitTable.units[21].state == 4 && UnitTable.units[28].state == 1) {
            return DialogueText.objectiveTexts[6];
        } else {
            return UnitTable.units[28].state == 4 ? DialogueText.objectiveTexts[7] : DialogueText.objectiveTexts[8];
        }
    }

    /**
     * Returns a new tile for a chest on a stage, or null when the stage or chest variant has no
     * entry. Most rewards carry element -10 and enchant -20, values itemName skips so no element
     * or enchant prefix appears; stage 26 chests 200 and 201 give the same reward. The last
     * constructor argument ranges from 1 to 5.
     */
    public static Tile getReward(int stage, int chestVariant) {
        switch (stage) {
            case 8:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)9, (byte)-10, (byte)-20, (byte)2, 5);
                }
                return null;
            case 10:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)45, (byte)-10, (byte)-20, (byte)4, 1);
                }
                return null;
            case 25:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)14, (byte)-10, (byte)-20, (byte)0, 5);
                }
                return null;
            case 26:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)12, (byte)-10, (byte)-20, (byte)1, 4);
                    case 201:
                        return new Tile((short)12, (byte)-10, (byte)-20, (byte)1, 4);
                    case 202:
                        return new Tile((short)15, (byte)-10, (byte)-20, (byte)1, 2);
                }
                return null;
            case 30:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)10, (byte)-10, (byte)-20, (byte)1, 4);
                }
                return null;
            case 31:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)107, (byte)5, (byte)15, (byte)0, 1);
                    case 201:
                        return new Tile((short)100, (byte)5, (byte)5, (byte)0, 1);
                }
                return null;
            case 33:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)8, (byte)-10, (byte)-20, (byte)1, 5);
                }
                return null;
            case 36:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)105, (byte)5, (byte)15, (byte)0, 1);
                }
                return null;
            case 44:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)106, (byte)5, (byte)15, (byte)0, 1);
                }
                return null;
            case 46:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)8, (byte)-10, (byte)-20, (byte)3, 5);
                }
                return null;
            case 48:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)8, (byte)-10, (byte)-20, (byte)3, 2);
                }
                return null;
            case 60:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)109, (byte)5, (byte)15, (byte)0, 1);
                }
                return null;
            case 61:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)42, (byte)1, (byte)-20, (byte)2, 1);
                }
                return null;
            case 65:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)19, (byte)5, (byte)-20, (byte)0, 1);
                    case 201:
                        return new Tile((short)14, (byte)-10, (byte)-20, (byte)2, 3);
                }
                return null;
            case 67:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)10, (byte)-10, (byte)-20, (byte)2, 5);
                }
                return null;
            case 72:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)12, (byte)-10, (byte)-20, (byte)2, 5);
                    case 201:
                        return new Tile((short)8, (byte)-10, (byte)-20, (byte)3, 5);
                }
                return null;
            case 73:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)45, (byte)-10, (byte)-20, (byte)8, 1);
                    case 201:
                        return new Tile((short)9, (byte)-10, (byte)-20, (byte)2, 5);
                    case 202:
                        return new Tile((short)15, (byte)-10, (byte)-20, (byte)2, 5);
                }
                return null;
            case 74:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)8, (byte)-10, (byte)-20, (byte)3, 5);
                }
                return null;
            case 95:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)13, (byte)5, (byte)15, (byte)0, 5);
                }
                return null;
            case 98:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)14, (byte)5, (byte)15, (byte)1, 4);
                }
                return null;
            case 99:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)108, (byte)5, (byte)15, (byte)0, 1);
                }
                return null;
            case 102:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)14, (byte)5, (byte)15, (byte)2, 5);
                }
                return null;
            case 103:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)13, (byte)5, (byte)15, (byte)2, 2);
                }
                return null;
            case 105:
                switch (chestVariant) {
                    case 200:
                        return new Tile((short)15, (byte)5, (byte)15, (byte)1, 5);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * A null tile, or one getStats has no table for, passes. Otherwise the player's level must
     * reach stats[0], which only ids 42, 44, 45 and 46 set above 0; other ids compare against 0.
     */
    public static boolean meetsLevel(Tile tile) {
        if (tile == null) {
            return true;
        } else {
            int[] stats = getStats(tile);
            if (stats == null) {
                return true;
            } else {
                return BoardState.player.level < stats[0] ? false : true;
            }
        }
    }

    /**
     * Allows a margin under stats[0]: 5 levels for ids 42 to 46 and 2 for others. A grade-6 id-42
     * item asks for min(40, 30) = 30, so a level-25 player passes here but fails meetsLevel.
     */
    public static boolean meetsLevelPlus(Tile tile) {
        if (tile == null) {
            return true;
        } else {
            int[] stats = getStats(tile);
            if (stats == null) {
                return true;
            } else {
                if (tile.id >= 42 && tile.id <= 46) {
                    if (BoardState.player.level + 5 < stats[0]) {
                        return false;
                    }
                } else if (BoardState.player.level + 2 < stats[0]) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Skills 110 to 113, 117, 119 and 120 belong to category 10 and every other skill to 0.
     */
    public static byte categoryOfSkill(short skill) {
        switch (skill) {
            case 110:
            case 111:
            case 112:
            case 113:
            case 119:
                return 10;
            case 117:
                return 10;
            case 120:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Only the player, with a weapon equipped whose enchant is 3 or more and not 15, gets a bonus:
     * 10 per enchant point on id 44 and 5 on any other weapon id. Enchant 7 gives 70 on id 44 and
     * 35 on id 42; every other actor gets 0.
     */
    public static int getExpBonus(Actor actor) {
        return actor.typeId == Engine.PLAYER_TYPE && BoardState.equipSlots[0] != -1 && BoardState.tiles[BoardState.equipSlots[0]].enchant >= 3 &&
        BoardState.tiles[BoardState.equipSlots[0]].enchant != 15 ? BoardState.tiles[BoardState.equipSlots[0]].id == 44 ? 10 *
        (BoardState.tiles[BoardState.equipSlots[0]].enchant) : 5 * (BoardState.tiles[BoardState.equipSlots[0]].enchant) : 0;
    }

    /**
     * A non-player actor and an empty weapon slot both give 0, the same as a weapon whose enchant
     * is 0.
     */
    public static byte getWeaponEnchant(Actor actor) {
        if (actor.typeId == Engine.PLAYER_TYPE && BoardState.equipSlots[0] != -1) {
            return BoardState.tiles[BoardState.equipSlots[0]].enchant;
        } else {
            return 0;
        }
    }

    /**
     * Skill 117 costs a flat 64; skills 124 to 127 cost 40 plus 16 per level, so level 3 costs 88;
     * anything else returns -1.
     */
    public static int getManaCost(short skill, int level) {
        switch (skill) {
            case 117:
                return 64;
            case 124:
            case 125:
            case 126:
            case 127:
                return 40 + (level << 4);
            default:
                return -1;
        }
    }

    /**
     * Looks up an effect size for a status and a grade from 0 to 2. A grade outside that range in
     * statuses 0 to 4 finds no return in its case and runs on through the later cases until
     * statuses 5 to 13 return (grade + 1)*100, so status 0 at grade 3 gives 400. Statuses outside
     * 0 to 13 return -1.
     */
    public static short getEffectAmount(byte status, byte grade) {
        switch (status) {
            case 0:
                if (grade == 0) {
                    return 80;
                } else if (grade == 1) {
                    return 140;
                } else if (grade == 2) {
                    return 200;
                }
            case 1:
            case 3:
                if (grade == 0) {
                    return 50;
                } else if (grade == 1) {
                    return 100;
                } else if (grade == 2) {
                    return 150;
                }
            case 2:
                if (grade == 0) {
                    return 20;
                } else if (grade == 1) {
                    return 60;
                } else if (grade == 2) {
                    return 120;
                }
            case 4:
                if (grade == 0) {
                    return 40;
                } else if (grade == 1) {
                    return 60;
                } else if (grade == 2) {
                    return 100;
                }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // describeFull divides this by 10 for display, so grade 1 gives 200 and is shown
                // as 20.
                return (short)((grade + 1) * 100);
        }

        return -1;
    }

    /**
     * Prices materials by enchant tier, consumables by grade and equipment by both plus element.
     * Any value beyond the listed lower ones takes the last branch, so an id-8 tile at grade 5
     * costs 300 and an id-3 at tier 7 costs 300. Unlisted ids cost 0.
     */
    public static int getCost(Tile tile) {
        switch (tile.id) {
            case 3:
                if (tile.enchant == 0) {
                    return 120;
                } else {
                    return tile.enchant == 1 ? 200 : 300;
                }
            case 4:
                if (tile.enchant == 0) {
                    return 170;
                } else {
                    return tile.enchant == 1 ? 250 : 350;
                }
            case 8:
                if (tile.grade == 0) {
                    return 60;
                } else if (tile.grade == 1) {
                    return 140;
                } else {
                    return tile.grade == 2 ? 220 : 300;
                }
            case 9:
                if (tile.grade == 0) {
                    return 140;
                } else {
                    return tile.grade == 1 ? 300 : 460;
                }
            case 10:
                if (tile.grade == 0) {
                    return 100;
                } else {
                    return tile.grade == 1 ? 180 : 260;
                }
            case 11:
                return tile.grade == 0 ? 320 : 560;
            case 12:
                if (tile.grade == 0) {
                    return 180;
                } else {
                    return tile.grade == 1 ? 340 : 520;
                }
            case 13:
                if (tile.grade == 0) {
                    return 180;
                } else {
                    return tile.grade == 1 ? 340 : 520;
                }
            case 14:
                if (tile.grade == 0) {
                    return 220;
                } else {
                    return tile.grade == 1 ? 380 : 560;
                }
            case 15:
                if (tile.grade == 0) {
                    return 220;
                } else {
                    return tile.grade == 1 ? 380 : 560;
                }
            case 16:
                return 880;
            case 17:
            case 18:
                return 720;
            case 19:
                return 1440;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
                // Equipment cost grows with the triangular number of the grade: grade 2 gives
                // 3*400 + 100 = 1300.
                int cost = (tile.grade * (tile.grade + 1) >> 1) * 400 + 100;
                // An enchant from 3 up, other than 15, adds the same 170, 250 or 350 that an id-4
                // material of tier 0, 1 or 2 costs, chosen by its place in its group of three:
                // enchant 10 is second in 9 to 11 and adds 250.
                if (tile.enchant >= 3 && tile.enchant != 15) {
                    if ((tile.enchant - 3) % 3 == 0) {
                        cost += 170;
                    } else if ((tile.enchant - 3) % 3 == 1) {
                        cost += 250;
                    } else {
                        cost += 350;
                    }
                }

                // Elements 0 to 3 add 200 more, so grade 2 with enchant 10 and element 1 totals
                // 1750; the element 5 and enchant 15 used in shopStock add nothing.
                return tile.element >= 0 && tile.element <= 3 ? cost + 200 : cost;
            default:
                return 0;
        }
    }

    // Cases 8..27 fall through into each other when the order is out of their range.
    public static int getCooldown(Tile tile) {
        // describeFull prints the result divided by 10 with one decimal, so 15 shows as 1.5. Under
        // the fall-through noted above, id 11 at grade 2 runs into the id 12-16 checks and returns
        // 900, and id 8 at grade 4 matches nothing until the break and ends at the final 10.
        switch (tile.id) {
            case 8:
                if (tile.grade == 0) {
                    return 40;
                } else if (tile.grade == 1) {
                    return 60;
                } else if (tile.grade == 2) {
                    return 120;
                } else if (tile.grade == 3) {
                    return 600;
                }
            case 9:
                if (tile.grade == 0) {
                    return 80;
                } else if (tile.grade == 1) {
                    return 120;
                } else if (tile.grade == 2) {
                    return 200;
                }
            case 10:
                if (tile.grade == 0) {
                    return 50;
                } else if (tile.grade == 1) {
                    return 100;
                } else if (tile.grade == 2) {
                    return 150;
                }
            case 11:
                if (tile.grade == 0) {
                    return 100;
                } else if (tile.grade == 1) {
                    return 200;
                }
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (tile.grade == 0) {
                    return 300;
                } else if (tile.grade == 1) {
                    return 600;
                } else if (tile.grade == 2) {
                    return 900;
                }
            case 17:
            case 18:
                if (tile.grade == 0) {
                    return 600;
                } else if (tile.grade == 1) {
                    return 900;
                }
            case 19:
                if (tile.grade == 0) {
                    return 1200;
                } else if (tile.grade == 1) {
                    return 1800;
                }
            case 20:
            case 22:
            case 24:
            case 26:
                if (tile.grade == 0) {
                    return 10;
                } else if (tile.grade == 1) {
                    return 20;
                } else if (tile.grade == 2) {
                    return 30;
                } else if (tile.grade == 3) {
                    return 40;
                }
            case 21:
            case 23:
            case 25:
            case 27:
                if (tile.grade == 0) {
                    return 15;
                } else if (tile.grade == 1) {
                    return 30;
                } else if (tile.grade == 2) {
                    return 45;
                } else if (tile.grade == 3) {
                    return 60;
                }
                break;
            // Ids 28 to 35 skip every grade check and break straight out to the shared 10 after
            // the switch.
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                break;
            case 71:
                // Skill cooldowns shrink by a tenth of the base per 10 points of cooldownCut,
                // multiplying before dividing: base 40 with cut 5 gives 40 - 20/10 = 38.
                return 40 - 4 * BoardState.cooldownCut / 10;
            case 72:
                return 80 - 8 * BoardState.cooldownCut / 10;
            case 73:
                return 40 - 4 * BoardState.cooldownCut / 10;
            case 74:
                return 60 - 6 * BoardState.cooldownCut / 10;
            case 75:
                // Ids 75 and 82 first lower the base by grade, then take a truncated tenth of it
                // times cut/10: id 75 at grade 2 with cut 5 is 180 - 18*5/10 = 171.
                return 200 - 10 * tile.grade - (200 - 10 * tile.grade) * 10 / 100 * BoardState.cooldownCut / 10;
            case 76:
                return 300 - 30 * BoardState.cooldownCut / 10;
            case 77:
                return 10 - 1 * BoardState.cooldownCut / 10;
            case 78:
                return 100 - 10 * BoardState.cooldownCut / 10;
            case 79:
                return 100 - 10 * BoardState.cooldownCut / 10;
            case 80:
                return 10 - 1 * BoardState.cooldownCut / 10;
            case 82:
                return 325 - 25 * tile.grade - (325 - 25 * tile.grade) * 10 / 100 * BoardState.cooldownCut / 10;
            case 83:
                return 200 - 20 * BoardState.cooldownCut / 10;
            case 84:
                return 100 - 10 * BoardState.cooldownCut / 10;
            case 85:
                return 100 - 10 * BoardState.cooldownCut / 10;
            case 86:
                return 80 - 8 * BoardState.cooldownCut / 10;
            case 87:
                return 100 - 10 * BoardState.cooldownCut / 10;
            case 91:
                return 10;
            case 95:
            case 96:
            case 97:
            case 98:
                return 3000;
            default:
                return 0;
        }

        // Reached only through the break after the id 21-27 checks or the id 28-35 case.
        return 10;
    }

    // Index 0 is the required level, 3..5 the required attribute values.
    public static int[] getStats(Tile tile) {
        // Builds a fresh stat array on every call, sized per id from 7 to 12 entries, or returns
        // null for ids with no case, 43 among them. Entry 1 is set for every listed id, and entry
        // 7 usually holds the main effect number that describeFull prints. Callers must stay
        // inside each id's array length: formatRequirements reads up to entry 5, and
        // getArmorSpeedBonus reads entry 9 only for id 46.
        int[] stats = null;
        byte level;
        // Grade -10 marks a tile with no grade and is read as level 0, so it gets the grade-0
        // numbers.
        if (tile.grade == -10) {
            level = 0;
        } else {
            level = tile.grade;
        }

        switch (tile.id) {
            case 3:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = 5;
                break;
            case 4:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = 5;
                break;
            case 8:
                stats = new int[8];
                stats[1] = -5;
                stats[2] = 5;
                if (level == 0) {
                    stats[7] = 100;
                } else if (level == 1) {
                    stats[7] = 200;
                } else if (level == 2) {
                    stats[7] = 500;
                } else if (level == 3) {
                    stats[2] = -3;
                    stats[7] = 999;
                }
                break;
            case 9:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = 5;
                if (level == 2) {
                    stats[2] = -2;
                }
                break;
            case 10:
                stats = new int[8];
                stats[1] = -5;
                stats[2] = 5;
                if (level == 0) {
                    stats[7] = 1;
                } else if (level == 1) {
                    stats[2] = -1;
                    stats[7] = 2;
                } else if (level == 2) {
                    stats[2] = -2;
                    stats[7] = 8;
                }
                break;
            case 11:
                stats = new int[7];
                stats[1] = -5;
                if (level == 0) {
                    stats[2] = -2;
                } else if (level == 1) {
                    stats[2] = -3;
                }
                break;
            case 12:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = -1 - level;
                break;
            case 13:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = -1 - level;
                break;
            case 14:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = -1 - level;
                break;
            case 15:
                stats = new int[7];
                stats[1] = -5;
                stats[2] = -1 - level;
                break;
            case 16:
                stats = new int[7];
                stats[1] = -5;
                if (level > 0) {
                    stats[2] = 5;
                } else {
                    stats[2] = -4;
                }
                break;
            case 17:
                stats = new int[7];
                stats[1] = -5;
                if (level > 0) {
                    stats[2] = 5;
                } else {
                    stats[2] = -4;
                }
                break;
            case 18:
                stats = new int[7];
                stats[1] = -5;
                if (level > 0) {
                    stats[2] = 5;
                } else {
                    stats[2] = -4;
                }
                break;
            case 19:
                stats = new int[7];
                stats[1] = -5;
                if (level > 0) {
                    stats[2] = 5;
                } else {
                    stats[2] = -5;
                }
                break;
            // Ids 20 to 27 come in pairs: the even id scales from level + 1 and the odd id from
            // level + 3 with entry 7 set to 40 + 16*level, and each pair fills a different
            // attribute entry, 5 for 20-21, 6 for 22-23, 3 for 24-25 and 4 for 26-27.
            case 20:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -level;
                stats[5] = level + 1;
                stats[7] = (level + 1 << 1) - 1;
                stats[8] = 100 * (level + 1);
                stats[9] = level + 1;
                break;
            case 21:
                stats = new int[12];
                stats[1] = -5;
                stats[2] = -1 - level - 1;
                stats[5] = level + 1 + 2;
                stats[7] = 40 + (level << 4);
                stats[8] = 150 * (level + 1);
                stats[9] = level + 1 + 2;
                stats[10] = 40 * (level + 1);
                stats[11] = level + 1;
                break;
            case 22:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -level;
                stats[6] = level + 1;
                stats[7] = 1 + (level << 2);
                stats[8] = 100 * (level + 1);
                stats[9] = level + 1;
                break;
            case 23:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -1 - level - 1;
                stats[6] = level + 1 + 2;
                stats[7] = 40 + (level << 4);
                stats[8] = 75 * (level + 1);
                stats[9] = level + 1 + 2;
                break;
            case 24:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -level;
                stats[3] = level + 1;
                stats[7] = (level + 1 << 1) - 1 + (level + 1 >> 2);
                stats[8] = 100 * (level + 1);
                stats[9] = level + 1;
                break;
            case 25:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -1 - level - 1;
                stats[3] = level + 1 + 2;
                stats[7] = 40 + (level << 4);
                stats[8] = 150 * (level + 1);
                stats[9] = level + 1 + 2;
                break;
            case 26:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -level;
                stats[4] = level + 1;
                stats[7] = level + 1;
                stats[8] = 100 * (level + 1);
                stats[9] = level + 1;
                break;
            case 27:
                stats = new int[10];
                stats[1] = -5;
                stats[2] = -1 - level - 1;
                stats[4] = level + 1 + 2;
                stats[7] = 40 + (level << 4);
                stats[8] = 150 * (level + 1);
                stats[9] = level + 1 + 2;
                break;
            // Ids 28 to 35 put 2*(level + 1) - 1 into one attribute entry, cycling through 3, 4, 5
            // and 6, and (level + 1)*8 into entry 7, with ids 32 to 35 using level + 2 there
            // instead: grade 1 of id 32 gives 3 and 24.
            case 28:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[3] = (level + 1 << 1) - 1;
                stats[7] = level + 1 << 3;
                break;
            case 29:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[4] = (level + 1 << 1) - 1;
                stats[7] = level + 1 << 3;
                break;
            case 30:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[5] = (level + 1 << 1) - 1;
                stats[7] = level + 1 << 3;
                break;
            case 31:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[6] = (level + 1 << 1) - 1;
                stats[7] = level + 1 << 3;
                break;
            case 32:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[3] = (level + 1 << 1) - 1;
                stats[7] = level + 1 + 1 << 3;
                break;
            case 33:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[4] = (level + 1 << 1) - 1;
                stats[7] = level + 1 + 1 << 3;
                break;
            case 34:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[5] = (level + 1 << 1) - 1;
                stats[7] = level + 1 + 1 << 3;
                break;
            case 35:
                stats = new int[8];
                stats[1] = -3;
                stats[2] = 3;
                stats[6] = (level + 1 << 1) - 1;
                stats[7] = level + 1 + 1 << 3;
                break;
            default:
                break;
            case 42:
                stats = new int[10];
                // Required level is 5 per grade, capped at 40, so grade 8 asks for 40, the cap
                // formatRequirements prints without its suffix. Grade 3 gives 15, 2, 5, 40, 4 and
                // 2 at entries 0, 1, 2, 7, 8 and 9.
                stats[0] = Math.min(40, 5 * (level + 1 - 1));
                if (level == 0) {
                    stats[1] = -5;
                } else {
                    stats[1] = level + 1 + 1 >> 1;
                }

                stats[2] = 5;
                stats[7] = 10 * (level + 1);
                stats[8] = level + 1;
                stats[9] = Math.min((level + 1 + 2) / 3, 3);
                break;
            case 44:
                stats = new int[8];
                stats[0] = Math.min(40, 5 * (level + 1 - 1));
                stats[1] = -5;
                if (level == 0) {
                    stats[2] = 5;
                } else {
                    stats[2] = -(level + 1 + 1 >> 1);
                }

                stats[7] = 6 * (level + 1);
                break;
            case 45:
                stats = new int[9];
                stats[0] = Math.min(40, 5 * (level + 1 - 1));
                if (level == 0) {
                    stats[1] = -5;
                } else {
                    stats[1] = level + 1 + 1 >> 1;
                }

                stats[2] = 5;
                // Uses the same defense formula as defenseBonusOf for id 45, while entry 8 gives
                // 10 per grade step.
                stats[7] = 9 * (level + 1) - 1 - (level + 1 + 1 & 1);
                stats[8] = 10 * (level + 1);
                break;
            case 46:
                stats = new int[10];
                stats[0] = Math.min(40, 5 * (level + 1 - 1));
                stats[1] = -5;
                stats[2] = 5;
                stats[7] = (15 * (level + 1) >> 1) - 2;
                stats[8] = level + 1;
                // Entry 9, which getArmorSpeedBonus reads, is 1 only from grade 5 up.
                if (level > 4) {
                    stats[9] = 1;
                }
        }

        return stats;
    }

    /**
     * Builds a name by prepending each part to the base name, so the finished string reads
     * element, enchant, grade, base. A grade below 0 such as -10, enchant -20, and an element
     * outside 0 to 4 each add nothing. Id 36 has no base name and takes its whole name from
     * itemNames[55 + grade] unless its kind is 0.
     */
    public static String itemName(Tile tile) {
        String name = "";
        if (tile.id != 36) {
            name = DialogueText.itemNames[tile.id];
        }

        if (tile.grade > -1) {
            // Kind 0 items and id 45 take quality name 7 + grade, ids 37 and 38 take 8 + grade, id
            // 46 takes 41 + grade, kinds 9 and 10 get no grade part, and the rest take keywords[4
            // + grade] up to grade 2 and keywords[20] above.
            if (tile.kind == 0 || tile.id == 45) {
                name = DialogueText.qualityNames[7 + tile.grade] + name;
            } else if (tile.id == 36) {
                name = DialogueText.itemNames[55 + tile.grade];
            } else if (tile.id != 37 && tile.id != 38) {
                if (tile.id == 46) {
                    name = DialogueText.qualityNames[41 + tile.grade] + name;
                } else if (tile.kind != 9 && tile.kind != 10) {
                    if (tile.grade <= 2) {
                        name = DialogueText.keywords[4 + tile.grade] + name;
                    } else {
                        name = DialogueText.keywords[20] + name;
                    }
                }
            } else {
                name = DialogueText.qualityNames[8 + tile.grade] + name;
            }
        }

        // Enchant tiers 0 to 2 use one prefix set for every kind; enchants 3 to 14 index a
        // twelve-entry set starting at 17 for kind 0 or 29 for kind 1, and other kinds get none.
        // Enchant 15, used in shopStock, adds no prefix.
        if (tile.enchant > -20) {
            if (tile.enchant >= 0 && tile.enchant <= 2) {
                name = DialogueText.qualityNames[tile.enchant] + name;
            } else if (tile.enchant >= 3 && tile.enchant <= 14) {
                if (tile.kind == 0) {
                    name = DialogueText.qualityNames[17 + (tile.enchant - 3)] + name;
                } else if (tile.kind == 1) {
                    name = DialogueText.qualityNames[29 + (tile.enchant - 3)] + name;
                }
            }
        }

        // Elements 0 to 3 take quality names 3 to 6 and element 4 takes entry 51; the element 5 of
        // shopStock adds nothing.
        if (tile.element >= 0 && tile.element <= 3) {
            name = DialogueText.qualityNames[3 + tile.element] + name;
        } else if (tile.element == 4) {
            name = DialogueText.qualityNames[51] + name;
        }

        return name;
    }

    /**
     * Builds a tile's multi-line description, with "%n%" as the line marker and
     * TextWrapper.formatText filling templates. Each id case sets the body, and some also fetch
     * stats from getStats; afterwards a cooldown line is added when getCooldown is positive, then
     * a requirements block. Because stats is assigned only inside cases that call getStats,
     * requirement lines appear only for those ids. An id with no case and no cooldown returns
     * null, and materials lacking element or enchant, or equipment at grade -10, return early with
     * only template 75.
     */
    public static String describeFull(Tile tile) {
        int[] stats = null;
        String text = null;
        switch (tile.id) {
            case 3:
                if (tile.element != -10 && tile.enchant != -20) {
                    // The template takes the tier word from keywords[enchant + 7] and the element
                    // word from keywords[element], so the element must be 0 or more here; these
                    // are the element and tier rollDrop gives its id-3 and id-4 drops.
                    text = TextWrapper.formatText(DialogueText.descriptions[2], new String[]{DialogueText.keywords[tile.enchant + 7], DialogueText.keywords[tile.element]});
                } else {
                    return TextWrapper.formatText(DialogueText.descriptions[75], new String[]{itemName(tile)});
                }
                break;
            case 4:
                if (tile.element != -10 && tile.enchant != -20) {
                    text = TextWrapper.formatText(DialogueText.descriptions[3], new String[]{DialogueText.keywords[tile.enchant + 7], DialogueText.keywords[tile.element]});
                } else {
                    return TextWrapper.formatText(DialogueText.descriptions[75], new String[]{itemName(tile)});
                }
                break;
            case 8:
                stats = getStats(tile);
                // Grade 3 of id 8, whose getStats entry 7 is 999, shows the fixed description 7
                // instead of a number.
                if (tile.grade < 3) {
                    text = TextWrapper.formatText(DialogueText.descriptions[6], new String[]{Integer.toString(stats[7])});
                } else {
                    text = DialogueText.descriptions[7];
                }
                break;
            case 9:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[8], new String[]{Integer.toString(getEffectAmount((byte)4, tile.grade))});
                break;
            case 10:
                stats = getStats(tile);
                if (tile.grade < 2) {
                    text = TextWrapper.formatText(DialogueText.descriptions[9], new String[]{Integer.toString(stats[7])});
                } else {
                    text = DialogueText.descriptions[10];
                }
                break;
            case 11:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[11], new String[]{Integer.toString(getEffectAmount((byte)5, tile.grade) / 10)});
                break;
            case 12:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[12], new String[]{Integer.toString(getEffectAmount((byte)8, tile.grade) / 10)});
                break;
            case 13:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[13], new String[]{Integer.toString(getEffectAmount((byte)6, tile.grade) / 10)});
                break;
            case 14:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[14], new String[]{Integer.toString(getEffectAmount((byte)7, tile.grade) / 10)});
                break;
            case 15:
                stats = getStats(tile);
                text = DialogueText.descriptions[15];
                break;
            case 16:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[16], new String[]{Integer.toString(getEffectAmount((byte)10, tile.grade) / 10)});
                break;
            case 17:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[17], new String[]{Integer.toString(getEffectAmount((byte)12, tile.grade) / 10)});
                break;
            case 18:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[18], new String[]{Integer.toString(getEffectAmount((byte)11, tile.grade) / 10)});
                break;
            case 19:
                stats = getStats(tile);
                text = TextWrapper.formatText(DialogueText.descriptions[19], new String[]{Integer.toString(getEffectAmount((byte)13, tile.grade) / 10)});
                break;
            case 42:
                if (tile.grade == -10) {
                    return TextWrapper.formatText(DialogueText.descriptions[75], new String[]{itemName(tile)});
                }

                stats = getStats(tile);
                // The sign is chosen apart from the magnitude, so -5 prints as -5 and 5 as +5;
                // entry 9 is shown only above 1, which for id 42 means from grade 3 up.
                String sign = stats[7] >= 0 ? "+" : "-";
                text = DialogueText.descriptions[48] + sign + Math.abs(stats[7]) + "%n%";
                String bonusSign = stats[8] >= 0 ? "+" : "-";
                text = text + DialogueText.descriptions[50] + bonusSign + Math.abs(stats[8]);
                if (stats[9] > 1) {
                    text = text + "%n%" + DialogueText.descriptions[53] + stats[9];
                }

                // Element 4 uses keywords[24] and element 5 prints no element line at all.
                if (tile.element == 4) {
                    text = text + "%n%" + DialogueText.descriptions[54] + DialogueText.keywords[24];
                } else if (tile.element != 5) {
                    text = text + "%n%" + DialogueText.descriptions[54] + DialogueText.keywords[tile.element];
                }

                // An enchant e from 3 on maps to status (e - 3)/3 and grade (e - 3)%3 for
                // getEffectAmount: enchant 10 gives status 2, grade 1, amount 60 shown as 6, with
                // description 57 + 2.
                if (tile.enchant >= 3 && tile.enchant != 15) {
                    text = text + "%n%" + TextWrapper.formatText(DialogueText.descriptions[56],
                    new String[]{DialogueText.descriptions[57 + (tile.enchant - 3) / 3], Integer.toString(getEffectAmount((byte)((tile.enchant - 3) / 3), (byte)((tile.enchant - 3) % 3)) / 10)});
                }
                break;
            case 45:
                if (tile.grade == -10) {
                    return TextWrapper.formatText(DialogueText.descriptions[75], new String[]{itemName(tile)});
                }

                stats = getStats(tile);
                sign = stats[7] >= 0 ? "+" : "-";
                text = DialogueText.descriptions[49] + sign + Math.abs(stats[7]) + "%n%";
                bonusSign = stats[8] >= 0 ? "+" : "-";
                text = text + DialogueText.attributeNames[2] + bonusSign + Math.abs(stats[8]);
                if (tile.enchant >= 3 && tile.enchant != 15) {
                    // Armor enchants show a bonus equal to the square of the tier plus one,
                    // labelled by attribute group: enchant 4 shows +4 and enchant 14 shows +9.
                    if (tile.enchant <= 5) {
                        text = text + "%n%" + DialogueText.attributeNames[5] + "+" + (tile.enchant - 3 + 1) * (tile.enchant - 3 + 1);
                    } else if (tile.enchant <= 8) {
                        text = text + "%n%" + DialogueText.attributeNames[9] + "+" + (tile.enchant - 6 + 1) * (tile.enchant - 6 + 1);
                    } else if (tile.enchant <= 11) {
                        text = text + "%n%" + DialogueText.attributeNames[3] + "+" + (tile.enchant - 9 + 1) * (tile.enchant - 9 + 1);
                    } else if (tile.enchant <= 14) {
                        text = text + "%n%" + DialogueText.attributeNames[7] + "+" + (tile.enchant - 12 + 1) * (tile.enchant - 12 + 1);
                    }
                }

                if (tile.element == 4) {
                    text = text + "%n%" + DialogueText.descriptions[55] + DialogueText.keywords[24];
                } else if (tile.element != 5) {
                    text = text + "%n%" + DialogueText.descriptions[55] + DialogueText.keywords[tile.element];
                }
                break;
            case 46:
                if (tile.grade == -10) {
                    return TextWrapper.formatText(DialogueText.descriptions[75], new String[]{itemName(tile)});
                }

                stats = getStats(tile);
                sign = stats[7] >= 0 ? "+" : "-";
                text = DialogueText.descriptions[49] + sign + Math.abs(stats[7]) + "%n%";
                bonusSign = stats[8] >= 0 ? "+" : "-";
                text = text + DialogueText.descriptions[51] + bonusSign + stats[8];
                if (stats[9] > 0) {
                    text = text + "%n%" + DialogueText.descriptions[52] + "+" + stats[9];
                }

                if (tile.enchant >= 3 && tile.enchant != 15) {
                    if (tile.enchant <= 5) {
                        text = text + "%n%" + DialogueText.attributeNames[5] + "+" + (tile.enchant - 3 + 1) * (tile.enchant - 3 + 1);
                    } else if (tile.enchant <= 8) {
                        text = text + "%n%" + DialogueText.attributeNames[9] + "+" + (tile.enchant - 6 + 1) * (tile.enchant - 6 + 1);
                    } else if (tile.enchant <= 11) {
                        text = text + "%n%" + DialogueText.attributeNames[3] + "+" + (tile.enchant - 9 + 1) * (tile.enchant - 9 + 1);
                    } else if (tile.enchant <= 14) {
                        text = text + "%n%" + DialogueText.attributeNames[7] + "+" + (tile.enchant - 12 + 1) * (tile.enchant - 12 + 1);
                    }
                }

                if (tile.element == 4) {
                    text = text + "%n%" + DialogueText.descriptions[55] + DialogueText.keywords[24];
                } else if (tile.element != 5) {
                    text = text + "%n%" + DialogueText.descriptions[55] + DialogueText.keywords[tile.element];
                }
                break;
            case 49:
                text = DialogueText.descriptions[63];
                break;
            case 53:
                text = DialogueText.descriptions[65];
                break;
            case 64:
                text = DialogueText.descriptions[68];
                break;
            case 65:
                text = DialogueText.descriptions[69];
                break;
            case 66:
                text = DialogueText.descriptions[70];
                break;
            case 67:
                text = DialogueText.descriptions[71];
                break;
            case 70:
                text = DialogueText.descriptions[74];
                break;
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 95:
            case 96:
            case 97:
            case 98:
                String header = itemName(tile) + "%n%";
                String body;
                // Skills 71 to 87 each have their own info text at id - 68, so 71 uses 3 and 87
                // uses 19; set skills 95 to 98 share info text 23 after an attribute keyword.
                if (tile.id < 95) {
                    body = header + DialogueText.infoTexts[tile.id - 71 + 3] + "%n%";
                } else {
                    if (tile.id == 95) {
                        header = header + DialogueText.keywords[2];
                    } else if (tile.id == 96) {
                        header = header + DialogueText.keywords[0];
                    } else if (tile.id == 97) {
                        header = header + DialogueText.keywords[1];
                    } else if (tile.id == 98) {
                        header = header + DialogueText.keywords[3];
                    }

                    body = header + DialogueText.infoTexts[23] + "%n%" + "%n%";
                }

                // While the skill level from getLevelOf is 4 or lower it is shown through template
                // 77; from 5 on the fixed text 80 replaces it.
                int skillLevel = getLevelOf(tile.id);
                if (skillLevel - 1 < 4) {
                    text = body + TextWrapper.formatText(DialogueText.descriptions[77], new String[]{Integer.toString(skillLevel)});
                } else {
                    text = body + DialogueText.descriptions[80];
                }
                break;
            case 91:
                text = itemName(tile) + "%n%" + DialogueText.descriptions[81];
                break;
            case 92:
            case 93:
            case 94:
                text = itemName(tile) + "%n%" + DialogueText.descriptions[82];
                break;
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
                String detail = itemName(tile) + "%n%";
                // Gem ids 99 to 106 use info text 27 onward; ids 107 to 110 assemble three fixed
                // texts around text 38 + (id - 107) and an attribute keyword.
                if (tile.id < 107) {
                    detail = detail + DialogueText.infoTexts[tile.id - 99 + 27] + "%n%" + "%n%";
                } else {
                    detail = detail + DialogueText.infoTexts[35] + DialogueText.infoTexts[tile.id - 107 + 38] + DialogueText.infoTexts[36];
                    if (tile.id == 107) {
                        detail = detail + DialogueText.keywords[2];
                    } else if (tile.id == 108) {
                        detail = detail + DialogueText.keywords[0];
                    } else if (tile.id == 109) {
                        detail = detail + DialogueText.keywords[1];
                    } else if (tile.id == 110) {
                        detail = detail + DialogueText.keywords[3];
                    }

                    detail = detail + DialogueText.infoTexts[37] + "%n%" + "%n%";
                }

                // gemLevels and proficiencyToNextLevel both index by id - 99, so gem ids must stay
                // within 99 to 110; a -1 from proficiencyToNextLevel switches to the fixed text
                // 80.
                detail = detail + TextWrapper.formatText(DialogueText.descriptions[79], new String[]{Integer.toString(BoardState.gemLevels[tile.id - 99])});
                int limit = proficiencyToNextLevel(tile);
                if (limit != -1) {
                    text = detail + "%n%" + TextWrapper.formatText(DialogueText.descriptions[78], new String[]{Integer.toString(limit)});
                } else {
                    text = detail + "%n%" + DialogueText.descriptions[80];
                }
        }

        // A value that divides evenly by 10 prints without a decimal, so 40 shows as 4 and 15 as
        // 1.5; a null body becomes an empty string here before the line is added.
        int value = getCooldown(tile);
        if (value > 0) {
            if (value % 10 == 0) {
                text = (text == null ? "" : text + "%n%") + TextWrapper.formatText(DialogueText.descriptions[76], new String[]{value / 10 + ""});
            } else {
                text = (text == null ? "" : text + "%n%") + TextWrapper.formatText(DialogueText.descriptions[76], new String[]{value / 10 + "." + value % 10});
            }
        }

        // Passing false puts "%n%" after the level line rather than a paragraph marker.
        String requirements = formatRequirements(stats, false);
        if (requirements != null) {
            text = text + "%n%" + DialogueText.keywords[10] + "%n%" + requirements;
        }

        return text;
    }

    /**
     * For gem ids 99 to 110 at level 4 or below, returns the experience still missing before the
     * next level, using the same 120-per-level threshold addProgress applies: level 2 with 100
     * stored gives 240 - 100 = 140. Other ids, and gems at level 5 or above, give -1.
     */
    public static int proficiencyToNextLevel(Tile tile) {
        int limit = -1;
        switch (tile.id) {
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
                if (BoardState.gemLevels[tile.id - 99] - 1 < 4) {
                    limit = 120 * BoardState.gemLevels[tile.id - 99] - BoardState.gemExp[tile.id - 99];
                }
        }

        return limit;
    }

    /**
     * Derives a skill's level from gem levels: skills 71 to 78 each read one gem slot, 79 to 87
     * take the floored mean of two slots, and 95 to 98 take a quarter of their member skills'
     * summed levels. Ids without a case give 0. The slot pairs are the same gems trainSkillGems
     * feeds for each skill, so 79 reads slots 0 and 2 and trains gems 99 and 101.
     */
    public static int getLevelOf(int id) {
        int level = 0;
        switch (id) {
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
                level = BoardState.gemLevels[id - 71];
                break;
            case 79:
                // Addition binds before the shift, so this is the floored mean: levels 3 and 2
                // give 2.
                level = BoardState.gemLevels[0] + BoardState.gemLevels[2] >> 1;
                break;
            case 80:
                level = BoardState.gemLevels[0] + BoardState.gemLevels[5] >> 1;
                break;
            case 82:
                level = BoardState.gemLevels[1] + BoardState.gemLevels[4] >> 1;
                break;
            case 83:
                level = BoardState.gemLevels[1] + BoardState.gemLevels[7] >> 1;
                break;
            case 84:
                level = BoardState.gemLevels[2] + BoardState.gemLevels[7] >> 1;
                break;
            case 85:
                level = BoardState.gemLevels[3] + BoardState.gemLevels[4] >> 1;
                break;
            case 86:
                level = BoardState.gemLevels[3] + BoardState.gemLevels[6] >> 1;
                break;
            case 87:
                level = BoardState.gemLevels[5] + BoardState.gemLevels[6] >> 1;
                break;
            case 95:
            case 96:
            case 97:
            case 98:
                int sum = 0;

                // Each member from GameData.setSkillMembers becomes a skill id through
                // mirrorIndex, 69 - member, so a member of -2 becomes skill 71; the summed levels
                // are then divided by 4 with the shift.
                for(int index = 0; index < GameData.setSkillMembers[id - 95].length; ++index) {
                    sum += getLevelOf(mirrorIndex(GameData.setSkillMembers[id - 95][index]));
                }

                level = sum >> 2;
        }

        return level;
    }

    /**
     * Credits gem experience after a skill is used, taking its current cooldown as the base: a
     * one-gem skill gives cooldown/5 to its gem, a two-gem skill cooldown/10 to each, and a set
     * skill cooldown/20 to each of four. Skill 72 with no cooldownCut gives 80/5 = 16 to gem 100.
     * Since getCooldown shrinks with cooldownCut, the credit shrinks with it; other ids train
     * nothing.
     */
    public static void trainSkillGems(Tile tile) {
        switch (tile.id) {
            case 71:
                addProgress(99, getCooldown(tile) / 5);
                break;
            case 72:
                addProgress(100, getCooldown(tile) / 5);
                break;
            case 73:
                addProgress(101, getCooldown(tile) / 5);
                break;
            case 74:
                addProgress(102, getCooldown(tile) / 5);
                break;
            case 75:
                addProgress(103, getCooldown(tile) / 5);
                break;
            case 76:
                addProgress(104, getCooldown(tile) / 5);
                break;
            case 77:
                addProgress(105, getCooldown(tile) / 5);
                break;
            case 78:
                addProgress(106, getCooldown(tile) / 5);
                break;
            case 79:
                addProgress(99, getCooldown(tile) / 10);
                addProgress(101, getCooldown(tile) / 10);
                break;
            case 80:
                addProgress(99, getCooldown(tile) / 10);
                addProgress(104, getCooldown(tile) / 10);
                break;
            case 82:
                addProgress(100, getCooldown(tile) / 10);
                addProgress(103, getCooldown(tile) / 10);
                break;
            case 83:
                addProgress(100, getCooldown(tile) / 10);
                addProgress(106, getCooldown(tile) / 10);
                break;
            case 84:
                addProgress(101, getCooldown(tile) / 10);
                addProgress(106, getCooldown(tile) / 10);
                break;
            case 85:
                addProgress(102, getCooldown(tile) / 10);
                addProgress(103, getCooldown(tile) / 10);
                break;
            case 86:
                addProgress(102, getCooldown(tile) / 10);
                addProgress(105, getCooldown(tile) / 10);
                break;
            case 87:
                addProgress(104, getCooldown(tile) / 10);
                addProgress(105, getCooldown(tile) / 10);
                break;
            case 95:
                // Set skills split their cooldown of 3000 into 150 for each of their four gems.
                addProgress(99, getCooldown(tile) / 20);
                addProgress(100, getCooldown(tile) / 20);
                addProgress(102, getCooldown(tile) / 20);
                addProgress(104, getCooldown(tile) / 20);
                break;
            case 96:
                addProgress(100, getCooldown(tile) / 20);
                addProgress(101, getCooldown(tile) / 20);
                addProgress(102, getCooldown(tile) / 20);
                addProgress(104, getCooldown(tile) / 20);
                break;
            case 97:
                addProgress(99, getCooldown(tile) / 20);
                addProgress(103, getCooldown(tile) / 20);
                addProgress(104, getCooldown(tile) / 20);
                addProgress(105, getCooldown(tile) / 20);
                break;
            case 98:
                addProgress(101, getCooldown(tile) / 20);
                addProgress(103, getCooldown(tile) / 20);
                addProgress(105, getCooldown(tile) / 20);
                addProgress(106, getCooldown(tile) / 20);
        }

    }

    /**
     * Adds experience to gem slot id - 99 while its level is 4 or lower. Reaching 120 times the
     * level resets experience to 0, dropping any surplus, raises the level by one and shows a
     * message naming the gem: level 2 with 230 plus 16 reaches 246 and becomes level 3 with 0. At
     * most one level is gained per call, and from level 5 further progress is ignored.
     */
    public static void addProgress(int id, int amount) {
        int slot = id - 99;
        if (BoardState.gemLevels[slot] - 1 < 4) {
            BoardState.gemExp[slot] += amount;
            if (BoardState.gemExp[slot] >= 120 * BoardState.gemLevels[slot]) {
                BoardState.gemExp[slot] = 0;
                ++BoardState.gemLevels[slot];
                Engine.showMessage(DialogueText.itemNames[id] + DialogueText.messages[23] + BoardState.gemLevels[slot] + DialogueText.messages[24]);
            }
        }

    }

    /**
     * Turns the requirement entries of a getStats array into text, or returns null when stats is
     * null or no entry calls for a line. The level line ends with the chosen separator, "%p%" in
     * paragraph mode, while attribute lines always end with "%n%".
     */
    public static String formatRequirements(int[] stats, boolean paragraph) {
        String text = null;
        String separator;
        if (paragraph) {
            separator = "%p%";
        } else {
            separator = "%n%";
        }

        if (stats != null) {
            if (stats[0] > 0) {
                String levelLine;
                // The 40 cap, the highest level getStats asks for, prints without the keywords[15]
                // suffix.
                if (stats[0] == 40) {
                    levelLine = DialogueText.descriptions[47] + stats[0];
                } else {
                    levelLine = DialogueText.descriptions[47] + stats[0] + DialogueText.keywords[15];
                }

                // When player slot 0 is below the required level the line is wrapped in the "%c1%"
                // and "%c%" markers.
                if (BoardState.levels[0] < stats[0]) {
                    levelLine = "%c1%" + levelLine + "%c%";
                }

                text = levelLine + separator;
            }

            // Attribute requirements of 1 or less are hidden, and a value of 6 drops the
            // keywords[15] suffix just as level 40 does.
            if (stats[3] > 1) {
                if (text == null) {
                    text = "";
                }

                if (stats[3] == 6) {
                    text = text + DialogueText.keywords[0] + DialogueText.keywords[13] + stats[3] + "%n%";
                } else {
                    text = text + DialogueText.keywords[0] + DialogueText.keywords[13] + stats[3] + DialogueText.keywords[15] + "%n%";
                }
            }

            if (stats[4] > 1) {
                if (text == null) {
                    text = "";
                }

                if (stats[4] == 6) {
                    text = text + DialogueText.keywords[1] + DialogueText.keywords[13] + stats[4] + "%n%";
                } else {
                    text = text + DialogueText.keywords[1] + DialogueText.keywords[13] + stats[4] + DialogueText.keywords[15] + "%n%";
                }
            }

            if (stats[5] > 1) {
                if (text == null) {
                    text = "";
                }

                if (stats[5] == 6) {
                    text = text + DialogueText.keywords[2] + DialogueText.keywords[13] + stats[5] + "%n%";
                } else {
                    text = text + DialogueText.keywords[2] + DialogueText.keywords[13] + stats[5] + DialogueText.keywords[15] + "%n%";
                }
            }
        }

        return text;
    }

    /**
     * Assembles a quest's description, its requirement list with owned and needed counts, and its
     * reward section. The description index is quest minus UnitTable.QUEST_BASE, so quest ids
     * below that base have no description. Requirements and reward items are listed from the last
     * array entry to the first.
     */
    public static String describeQuest(int quest) {
        String text = DialogueText.questDescriptions[quest - UnitTable.QUEST_BASE];
        if (UnitTable.units[quest].requirements != null) {
            text = text + "%n%需要:";

            for(int req = UnitTable.units[quest].requirements.length - 1; req >= 0; --req) {
                text = text + "%n%" + itemName(UnitTable.units[quest].requirements[req]) + "  ";
                int owned = 0;
                if (BoardState.tiles != null) {
                    for(int index = BoardState.tiles.length - 1; index >= 0; --index) {
                        // Only the first inventory tile that compareTiles reports as equal is
                        // counted, and the shown count is capped at the needed amount: 7 owned
                        // against 5 needed prints 5/5.
                        if (Tile.compareTiles(BoardState.tiles[index], UnitTable.units[quest].requirements[req]) == 0) {
                            owned = Math.min(BoardState.tiles[index].count,
                            UnitTable.units[quest].requirements[req].count);
                            break;
                        }
                    }
                }

                text = text + owned + "/" + UnitTable.units[quest].requirements[req].count;
            }
        }

        // The reward header appears when any of money, experience or an item reward is present.
        if (UnitTable.units[quest].rewardMoney > 0 || UnitTable.units[quest].rewardExp > 0 || UnitTable.units[quest].rewardType !=
        0) {
            text = text + "%n%%n%" + DialogueText.menuLabels[17];
        }

        if (UnitTable.units[quest].rewardMoney > 0) {
            text = text + "%n%" + DialogueText.menuLabels[11] + "    " + UnitTable.units[quest].rewardMoney;
        }

        if (UnitTable.units[quest].rewardExp > 0) {
            text = text + "%n%" + DialogueText.menuLabels[12] + "    " + UnitTable.units[quest].rewardExp;
        }

        // rewardType 0 ends the text without an item section; type 2 adds an extra label before
        // the items, each printed with a multiplication sign and its count.
        if (UnitTable.units[quest].rewardType == 0) {
            return text;
        } else {
            text = text + "%n%" + DialogueText.menuLabels[13];
            if (UnitTable.units[quest].rewardType == 2) {
                text = text + "%n%" + DialogueText.menuLabels[14];
            }

            for(int reward = UnitTable.units[quest].rewardItems.length - 1; reward >= 0; --reward) {
                text = text + "%n%" + itemName(UnitTable.units[quest].rewardItems[reward]) + "×" + UnitTable.units[quest].rewardItems[reward].count;
            }

            return text;
        }
    }

    /**
     * Scans in order and stops at the first equal entry; an empty array gives false.
     */
    public static boolean contains(byte value, byte[] values) {
        boolean found = false;

        for(int index = 0; index < values.length; ++index) {
            if (value == values[index]) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Sorts negative skill codes into groups 1 to 4 and returns -1 for any other code.
     * describeUnlocks turns the same codes into item ids as 69 - code, so -2 is skill 71 and -18
     * is skill 87.
     */
    public static int skillAnimGroup(byte code) {
        switch (code) {
            case -18:
                return 4;
            case -16:
            case -14:
            case -9:
            case -7:
                return 3;
            case -13:
            case -6:
                return 2;
            case -22:
            case -17:
            case -15:
            case -11:
            case -10:
            case -8:
            case -5:
            case -4:
            case -3:
            case -2:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Applying it twice returns the input, since 69 - (69 - x) = x: -2 gives 71 and 71 gives -2.
     */
    public static int mirrorIndex(int index) {
        return 69 - index;
    }

    /**
     * Subtracting 28 turns gem id 99 into 71, the skill trainSkillGems links to that gem.
     */
    public static int toSkillIndex(int index) {
        return index - 28;
    }

    /**
     * Writes one unlock line for each code below -1, naming item 69 - code, then one line each for
     * a positive attackBonus, critBonus and cooldownCut. If nothing was written, the fixed text
     * infoTexts[2] is returned instead.
     */
    public static String describeUnlocks(byte[] codes) {
        String text = "";

        for(int index = 0; index < codes.length; ++index) {
            if (codes[index] < -1) {
                if (text == null) {
                    text = DialogueText.infoTexts[0] + "%c1%" + DialogueText.itemNames[69 - codes[index]] + "%c%" + "%n%";
                } else {
                    text = text + DialogueText.infoTexts[0] + "%c1%" + DialogueText.itemNames[69 - codes[index]] + "%c%" + "%n%";
                }
            }
        }

        if (BoardState.attackBonus > 0) {
            text = text + DialogueText.infoTexts[20] + "%n%";
        }

        if (BoardState.critBonus > 0) {
            text = text + DialogueText.infoTexts[21] + "%n%";
        }

        if (BoardState.cooldownCut > 0) {
            text = text + DialogueText.infoTexts[22] + "%n%";
        }

        if (text.length() == 0) {
            text = DialogueText.infoTexts[2];
        }

        return text;
    }

    /**
     * Computes a skill's effect from a base value and the skill level from getLevelOf, mostly as
     * base times a percentage that rises 10 or 20 points per level: skill 71 at level 2 with base
     * 50 gives 50*220/100 = 110. Some skills ignore base and scale from player level or life
     * instead; skill 75 and ids without a case give 0.
     */
    public static int calcEffectValue(Tile tile, int base, int mode) {
        switch (tile.id) {
            case 71:
                return base * (200 + getLevelOf(tile.id) * 10) / 100;
            case 72:
                return (8 + 2 * BoardState.levels[0]) * (100 + getLevelOf(tile.id) * 10) / 100;
            case 73:
                // Adds the level and then divides by level + 1: base 60 at level 2 gives (72 +
                // 2)/3 = 24.
                return (base * (100 + getLevelOf(tile.id) * 10) / 100 + getLevelOf(tile.id)) / (getLevelOf(tile.id) + 1);
            case 74:
                return base * (100 + getLevelOf(tile.id) * 10) / 100;
            case 75:
                return 0;
            case 76:
                return 5 + getLevelOf(tile.id);
            case 77:
                return base * (70 + getLevelOf(tile.id) * 10) / 100;
            case 78:
                return (60 + 16 * BoardState.levels[0]) * (30 + getLevelOf(tile.id) * 10) / 100;
            case 79:
                return (base * (100 + getLevelOf(tile.id) * 20) / 100 + getLevelOf(tile.id)) / 6;
            case 80:
                return base * (300 + getLevelOf(tile.id) * 20) / 100;
            case 82:
                // Half of max life plus the life already lost: max 200 and current 120 give 100 +
                // 80 = 180.
                return BoardState.player.maxHp / 2 + (BoardState.player.maxHp - BoardState.player.hp);
            case 83:
                return (60 + 16 * BoardState.levels[0]) * (75 + getLevelOf(tile.id) * 5) / 100;
            case 84:
                return base * (100 + getLevelOf(tile.id) * 20) / 100;
            case 85:
                return base * (150 + getLevelOf(tile.id) * 10) / 100;
            case 86:
                return base * (70 + getLevelOf(tile.id) * 10) / 100;
            case 87:
                // Mode 0 uses 100% and any other mode 150%, multiplying before the single division
                // by 10000: base 40 at level 1 gives 44 or 66.
                return base * (100 + getLevelOf(tile.id) * 10) * (mode == 0 ? 100 : 150) / 10000;
            case 91:
                return base;
            case 95:
            case 96:
            case 97:
            case 98:
                // Set skills scale from player level as 72 does but divide by 24: player level 10
                // and skill level 2 give 28*40/24 = 46.
                return (8 + 2 * BoardState.levels[0]) * (20 + getLevelOf(tile.id) * 10) / 24;
            default:
                return 0;
        }
    }

    /**
     * Only skills 72, 74, 85 and 86 can have a chance above 0; every other skill, listed or not,
     * gives 0.
     */
    public static int getHoldChance(Tile tile) {
        switch (tile.id) {
            case 71:
                return 0;
            case 72:
                // Integer division comes first, so the chance stays 0 through level 4 and jumps to
                // 6 at level 5.
                return getLevelOf(tile.id) / 5 * 6;
            case 73:
                return 0;
            case 74:
                return 5 + getLevelOf(tile.id);
            case 75:
                return 0;
            case 76:
                return 0;
            case 77:
                return 0;
            case 78:
                return 0;
            case 79:
                return 0;
            case 80:
                return 0;
            case 82:
                return 0;
            case 83:
                return 0;
            case 84:
                return 0;
            case 85:
                return 5 + getLevelOf(tile.id);
            case 86:
                return 5 + getLevelOf(tile.id);
            case 87:
                return 0;
            default:
                return 0;
        }
    }
}
