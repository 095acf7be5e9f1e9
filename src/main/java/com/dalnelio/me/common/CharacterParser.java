/*
 * Converts Chinese characters to pinyin by encoding each one in GB2312 and finding, in a sorted
 * table of codes, the last syllable whose first character's code is not above it. The table is
 * built once in the singleton's constructor from two parallel lists, characters and syllables.
 * Characters in the range that contains the ASCII set, or outside the covered code range, are
 * copied unchanged.
 */
package com.dalnelio.me.common;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 功能描述：汉字转拼音（单例）。GB2312 一级汉字按拼音排序，按每个拼音的首字编码查表；
 * ASCII 原样保留，查不到的字符（二级汉字等）原样输出。ü 写作 v
 */
public class CharacterParser {
    private static final Charset GB2312 = Charset.forName("GB2312");
    /** 每个拼音在 GB2312 中的第一个字，与 PINYIN 一一对应 */
    private static final String FIRST_CHARS =
            "啊埃鞍肮凹芭白斑邦苞杯奔崩逼鞭标鳖彬兵玻捕擦猜餐苍操厕层插拆搀昌超车郴撑吃充抽初" +
            "揣川疮吹春戳疵聪凑粗蹿摧村磋搭呆耽当刀德蹬堤颠碉跌丁丢东兜督端堆墩掇蛾恩而发藩坊" +
            "菲芬丰佛否夫噶该干冈篙哥给根耕工钩辜刮乖棺光瑰辊锅哈骸酣夯壕呵嘿痕哼轰喉呼花槐欢" +
            "荒灰荤豁击嘉歼僵蕉揭巾荆炯揪鞠捐撅均喀开刊康考坷肯坑空抠枯夸块宽匡亏坤括垃莱蓝琅" +
            "捞勒雷棱厘俩联粮撩列琳玲溜龙楼芦驴峦掠抡萝妈埋瞒芒猫么玫门萌眯棉苗蔑民明谬摸谋拇" +
            "拿氖南囊挠呢馁嫩能妮蔫娘鸟捏您柠牛脓奴女暖虐挪哦欧啪拍攀乓抛呸喷砰坯篇飘撇拼乒坡" +
            "剖扑期掐牵枪橇切钦青琼秋趋圈缺裙然瓤饶惹壬扔日戎揉茹软蕊闰若撒腮三桑搔瑟森僧莎筛" +
            "珊墒梢奢砷声师收蔬刷摔栓霜谁吮说斯松搜苏酸虽孙蓑塌胎坍汤掏特藤梯天挑贴厅通偷凸湍" +
            "推吞拖挖歪豌汪威瘟嗡挝巫昔瞎掀相萧楔薪星兄休墟轩靴勋压焉殃邀椰一茵英哟拥幽迂鸳曰" +
            "耘匝栽咱赃遭责贼怎增扎摘瞻樟招遮珍蒸芝中舟珠抓拽专桩椎谆捉兹鬃邹租钻嘴尊昨";
    /**
     * Split on single spaces; entry i pairs with character i of FIRST_CHARS.
     */
    private static final String[] PINYIN = (
            "a ai an ang ao ba bai ban bang bao bei ben beng bi bian biao bie bin bing bo bu ca cai " +
            "can cang cao ce ceng cha chai chan chang chao che chen cheng chi chong chou chu chuai " +
            "chuan chuang chui chun chuo ci cong cou cu cuan cui cun cuo da dai dan dang dao de " +
            "deng di dian diao die ding diu dong dou du duan dui dun duo e en er fa fan fang fei " +
            "fen feng fo fou fu ga gai gan gang gao ge gei gen geng gong gou gu gua guai guan guang " +
            "gui gun guo ha hai han hang hao he hei hen heng hong hou hu hua huai huan huang hui " +
            "hun huo ji jia jian jiang jiao jie jin jing jiong jiu ju juan jue jun ka kai kan kang " +
            "kao ke ken keng kong kou ku kua kuai kuan kuang kui kun kuo la lai lan lang lao le lei " +
            "leng li lia lian liang liao lie lin ling liu long lou lu lv luan lve lun luo ma mai " +
            "man mang mao me mei men meng mi mian miao mie min ming miu mo mou mu na nai nan nang " +
            "nao ne nei nen neng ni nian niang niao nie nin ning niu nong nu nv nuan nve nuo o ou " +
            "pa pai pan pang pao pei pen peng pi pian piao pie pin ping po pou pu qi qia qian qiang " +
            "qiao qie qin qing qiong qiu qu quan que qun ran rang rao re ren reng ri rong rou ru " +
            "ruan rui run ruo sa sai san sang sao se sen seng sha shai shan shang shao she shen " +
            "sheng shi shou shu shua shuai shuan shuang shui shun shuo si song sou su suan sui sun " +
            "suo ta tai tan tang tao te teng ti tian tiao tie ting tong tou tu tuan tui tun tuo wa " +
            "wai wan wang wei wen weng wo wu xi xia xian xiang xiao xie xin xing xiong xiu xu xuan " +
            "xue xun ya yan yang yao ye yi yin ying yo yong you yu yuan yue yun za zai zan zang zao " +
            "ze zei zen zeng zha zhai zhan zhang zhao zhe zhen zheng zhi zhong zhou zhu zhua zhuai " +
            "zhuan zhuang zhui zhun zhuo zi zong zou zu zuan zui zun zuo").split(" ");
    /**
     * Codes outside GB_START to GB_END are copied through untouched.
     */
    private static final int GB_START = 0xB0A1;
    private static final int GB_END = 0xD7F9;
    private static CharacterParser instance;
    private final int[] codes = new int[PINYIN.length];

    private CharacterParser() {
        for (int i = 0; i < codes.length; i++) {
            // Arrays.binarySearch in getSelling needs codes in ascending order, so FIRST_CHARS
            // must follow GB2312 code order and stay aligned with PINYIN, with at least
            // PINYIN.length characters.
            codes[i] = gbCode(FIRST_CHARS.charAt(i));
        }
    }

    /**
     * synchronized so concurrent first calls still build only one table.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    private static int gbCode(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // The two bytes combine high byte first: 0xC1, 0xB2 becomes 0xC1B2. The & 0xff stops
        // Java's signed bytes from sign-extending. Any encoding that is not exactly two bytes
        // gives -1.
        return bytes.length == 2 ? (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff) : -1;
    }

    /**
     * 转成拼音串，如 "张三" 为 "zhangsan"
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // An empty input returns an empty string.
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            // Characters below 128 skip encoding and are copied as they are.
            int code = c < 128 ? -1 : gbCode(c);
            if (code < GB_START || code > GB_END) {
                sb.append(c);
                continue;
            }
            int index = Arrays.binarySearch(codes, code);
            // A miss returns -(insertion point) - 1, so -index - 2 is the entry just below. With
            // codes {10, 20, 30}, code 25 returns -3, and -(-3) - 2 = 1 selects the syllable for
            // 20.
            sb.append(PINYIN[index >= 0 ? index : -index - 2]);
        }
        return sb.toString();
    }
}
