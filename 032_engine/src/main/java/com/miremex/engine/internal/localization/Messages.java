/*
 * Holds a set of public static String fields that, within this class, get their values from just
 * one place: the call NLS.initializeMessages(BUNDLE_NAME, Messages.class) in the static
 * initializer at the bottom. Other code reads the fields directly as static members. The first
 * such read from another class triggers initialization of Messages, which runs that call before
 * the value is handed back. The fields are shared, mutable global state, and because the
 * constructor is private the class is used only through its statics, never as an instance.
 */
package com.miremex.engine.internal.localization;

public class Messages extends NLS {
    /**
     * A private static final String set from a literal is a compile-time constant, so it already
     * holds its value when the static block passes it as the first argument to initializeMessages.
     * The trailing marker is the Eclipse convention telling its string-externalization check to
     * leave the first literal on this line alone.
     */
    private static final String BUNDLE_NAME = "com.miremex.engine.internal.messages"; //$NON-NLS-1$

    /**
     * Each field from here to the end of the list is declared without an initializer and is not
     * final, so it starts as null and can be assigned after its declaration. Nothing in this class
     * writes to any of them except through the static-block call that receives Messages.class.
     * Keep them without initializers. Class initialization runs field initializers and static
     * blocks in textual order, so an initializer on a field placed after the static block would
     * run later and replace whatever that call stored.
     */
    public static String a;

    public static String n;

    public static String m;

    public static String b;

    public static String i;

    public static String h;

    public static String d;

    public static String l;

    public static String j;

    public static String k;

    public static String f;

    public static String c;

    public static String e;

    public static String g;

    public static String ln;

    public static String nk;

    public static String cb;

    public static String gc;

    public static String le;

    public static String bb;

    public static String fe;

    public static String ja;

    public static String am;

    public static String mi;

    public static String fh;

    public static String dl;

    public static String cc;

    public static String kb;

    public static String hj;

    public static String dk;

    public static String in;

    public static String nn;

    public static String dc;

    public static String mm;

    public static String gd;

    public static String lj;

    public static String eg;

    public static String gi;

    public static String fa;

    public static String mf;

    public static String be;

    public static String di;

    public static String cf;

    public static String gl;

    public static String cm;

    public static String fm;

    public static String lm;

    public static String ag;

    public static String lb;

    public static String jm;

    public static String ld;

    public static String em;

    public static String ha;

    public static String ec;

    public static String el;

    public static String im;

    public static String fl;

    public static String al;

    public static String kc;

    public static String lf;

    public static String ca;

    public static String mk;

    public static String ie;

    public static String ce;

    public static String ed;

    public static String lk;

    public static String aa;

    public static String jd;

    public static String gg;

    public static String bi;

    public static String hn;

    public static String la;

    public static String dj;

    public static String nf;

    public static String bn;

    public static String ek;

    public static String ei;

    public static String jn;

    public static String jg;

    public static String nc;

    public static String nh;

    public static String lc;

    public static String hb;

    public static String mj;

    public static String bj;

    public static String ge;

    public static String bg;

    public static String he;

    public static String jj;

    public static String bf;

    public static String ck;

    public static String kd;

    public static String df;

    public static String dg;

    public static String kf;

    public static String ae;

    public static String ga;

    public static String kk;

    public static String bd;

    public static String aj;

    public static String bk;

    public static String jl;

    public static String nm;

    public static String nj;

    public static String mh;

    public static String ch;

    public static String bm;

    public static String ng;

    public static String de;

    public static String mb;

    public static String fk;

    public static String elf;

    public static String dbl;

    public static String ke;

    public static String gm;

    public static String gj;

    public static String gb;

    public static String ff;

    public static String fg;

    public static String fc;

    public static String bh;

    public static String ee;

    public static String hg;

    public static String ka;

    public static String jb;

    public static String hh;

    public static String je;

    public static String ba;

    public static String ib;

    public static String nb;

    public static String ic;

    public static String hl;

    public static String hc;

    public static String mn;

    public static String af;

    public static String ml;

    public static String ej;

    public static String ji;

    public static String kg;

    public static String dh;

    public static String km;

    public static String lh;

    public static String hm;

    public static String lg;

    public static String ci;

    public static String dn;

    public static String ki;

    public static String ma;

    public static String an;

    public static String if_;

    public static String ni;

    public static String jc;

    public static String ad;

    public static String cj;

    public static String jh_2;

    public static String fd;

    public static String ab;

    public static String nl;

    public static String na;

    public static String cn;

    public static String eh;

    public static String fb;

    public static String hd;

    public static String jf;

    public static String ai;

    public static String ll;

    public static String cd;

    public static String jk;

    public static String ig;

    public static String mg;

    public static String ne;

    public static String fi;

    public static String ak;

    public static String ea;

    public static String il;

    public static String db;

    public static String fn;

    public static String bc;

    public static String kh;

    public static String ii;

    public static String ia;

    public static String nd;

    public static String ac;

    public static String hf;

    public static String kj;

    public static String gf;

    public static String ik;

    public static String id;

    public static String dd;

    public static String dm;

    public static String fj;

    public static String kn;

    public static String hk;

    public static String en;

    public static String cl;

    public static String bl;

    public static String ij;

    public static String da;

    public static String me;

    public static String gn;

    public static String li;

    public static String ah;

    public static String hi;

    public static String gk;

    public static String gh;

    public static String cg;

    public static String ef;

    public static String md;

    public static String kl;

    public static String mc;

    public static String ih;

    public static String eb;

    public static String cck;

    public static String mnk;

    public static String mlm;

    public static String jlb;

    public static String kjj;

    public static String ahc;

    public static String inb;

    public static String dlh;

    public static String lnl;

    public static String igd;

    public static String nhi;

    public static String aaf;

    public static String dll;

    public static String jjn;

    public static String kbn;

    public static String lgn;

    public static String kne;

    public static String eca;

    public static String jmd;

    public static String ebk;

    public static String gkn;

    public static String njb;

    public static String ijd;

    public static String gjc;

    public static String ibg;

    public static String bfb;

    public static String hbg;

    public static String dkm;

    public static String neh;

    public static String imd;

    public static String nek;

    public static String bji;

    public static String gng;

    public static String afg;

    public static String hkg;

    public static String hgc;

    public static String jnc;

    public static String dmk;

    public static String dfi;

    public static String ced;

    public static String hda;

    public static String eii;

    public static String ncf;

    public static String fmd;

    public static String fjd;

    public static String knm;

    public static String bbc;

    public static String knd;

    public static String dfl;

    public static String lgg;

    public static String bck;

    public static String lla;

    public static String bib;

    public static String nnh;

    public static String fjj;

    public static String fni;

    public static String bja;

    public static String idl;

    public static String ljh;

    public static String lck;

    public static String knj;

    public static String aff;

    public static String kfi;

    public static String kej;

    public static String lji;

    public static String dcj;

    public static String mfg;

    public static String man;

    public static String ihe;

    public static String fgk;

    public static String bnd;

    public static String gkb;

    public static String dki;

    public static String gaj;

    public static String jjl;

    public static String jfa;

    public static String bhb;

    public static String hbj;

    public static String fhb;

    public static String nfn;

    public static String ihk;

    public static String aea;

    public static String cbh;

    public static String bea;

    public static String edb;

    public static String ghm;

    public static String mlb;

    public static String fid;

    public static String dib;

    public static String bbl;

    public static String efl;

    public static String kkj;

    public static String ief;

    public static String mhh;

    public static String dke;

    public static String cnl;

    public static String gjl;

    public static String bkf;

    public static String cde;

    public static String fhg;

    public static String kaj;

    public static String ngi;

    public static String hjk;

    public static String hch;

    public static String aed;

    public static String llm;

    public static String hin;

    public static String nbg;

    public static String ebb;

    public static String lib;

    public static String bel;

    public static String bem;

    public static String efh;

    public static String ejd;

    public static String kfh;

    public static String ffe;

    public static String aij;

    public static String bmc;

    public static String dck;

    public static String ecc;

    public static String ekb;

    public static String mml;

    public static String mkk;

    public static String bca;

    public static String afj;

    public static String ahb;

    public static String ehk;

    public static String hjj;

    public static String ede;

    public static String iml;

    public static String ahk;

    public static String kcd;

    public static String dmc;

    public static String adi;

    public static String dae;

    public static String jee;

    public static String nam;

    public static String ifh;

    public static String lfg;

    public static String dgn;

    public static String deb;

    public static String klc;

    public static String gne;

    public static String flh;

    public static String ngb;

    public static String imn;

    public static String kfn;

    public static String enj;

    public static String bkl;

    public static String dmd;

    public static String ckk;

    public static String cij;

    public static String elb;

    public static String acc;

    public static String bka;

    public static String lcn;

    public static String ecf;

    public static String eej;

    public static String bei;

    public static String lbj;

    public static String fkn;

    public static String nli;

    public static String jlf;

    public static String eig;

    public static String fad;

    public static String ggc;

    public static String nja;

    public static String eml;

    public static String baf;

    public static String dab;

    public static String eij;

    public static String nlj;

    public static String nbb;

    public static String lea;

    public static String icf;

    public static String cgk;

    public static String cdi;

    public static String ecj;

    public static String agb;

    public static String mmg;

    public static String eei;

    public static String jgf;

    public static String cnk;

    public static String mbj;

    public static String bkc;

    public static String icg;

    public static String kin;

    public static String bda;

    public static String fbf;

    public static String kem;

    public static String eeb;

    public static String maa;

    public static String abj;

    public static String bnj;

    public static String lbh;

    public static String fgi;

    public static String han;

    public static String dbe;

    public static String big;

    public static String fkl;

    public static String gdm;

    public static String kfb;

    public static String ajc;

    public static String kia;

    public static String lah;

    public static String gcf;

    public static String kfd;

    public static String ani;

    public static String ebd;

    public static String elc;

    public static String hkh;

    public static String elg;

    public static String njm;

    public static String eai;

    public static String egj;

    public static String hdi;

    public static String kgf;

    public static String ejl;

    public static String ehf;

    public static String nln;

    public static String ngj;

    public static String nlh;

    public static String bjk;

    public static String nig;

    public static String mld;

    public static String mgj;

    public static String cjh;

    public static String fnf;

    public static String nmf;

    public static String bdh;

    public static String ill;

    public static String eae;

    public static String gdk;

    public static String hag;

    public static String kgh;

    public static String kad;

    public static String ibm;

    public static String ikc;

    public static String lng;

    public static String mck;

    public static String afa;

    public static String jmk;

    public static String hhl;

    public static String cmj;

    public static String kgl;

    public static String bde;

    public static String meg;

    public static String lhe;

    public static String ggh;

    public static String feb;

    public static String cgj;

    public static String kjh;

    public static String khb;

    public static String ejk;

    public static String ljn;

    public static String mhe;

    public static String jfl;

    public static String mbh;

    public static String jek;

    public static String lec;

    public static String ehm;

    public static String nbi;

    public static String ngn;

    public static String gec;

    public static String lab;

    public static String khc;

    public static String glj;

    public static String bge;

    public static String jab;

    public static String ken;

    public static String dfc;

    public static String kgj;

    public static String mia;

    public static String dej;

    public static String jge;

    public static String eea;

    public static String fmg;

    public static String fmf;

    public static String nfg;

    public static String jeb;

    public static String glg;

    public static String nmm;

    public static String lfj;

    public static String jfi;

    public static String idh;

    public static String edk;

    public static String nca;

    public static String cab;

    public static String fng;

    public static String hfn;

    public static String ljj;

    public static String mnh;

    public static String lci;

    public static String lhj;

    public static String lhi;

    public static String gcl;

    public static String gni;

    public static String mdl;

    public static String led;

    public static String khn;

    public static String ama;

    public static String lmn;

    public static String lel;

    public static String lne;

    public static String gfn;

    public static String nfh;

    public static String ddg;

    public static String lan;

    public static String bli;

    public static String hng;

    public static String ejg;

    public static String igb;

    public static String mmb;

    public static String bec;

    public static String cjm;

    public static String add;

    public static String kfc;

    public static String mdg;

    public static String kkh;

    public static String eaj;

    public static String hlh;

    public static String hhc;

    public static String kni;

    public static String cfl;

    public static String dcf;

    public static String cen;

    public static String khe;

    public static String fic;

    public static String gbd;

    public static String amm;

    public static String ddm;

    public static String bng;

    public static String jle;

    public static String fkh;

    public static String hkf;

    public static String efc;

    public static String eff;

    public static String mek;

    public static String cfm;

    public static String abk;

    public static String bni;

    public static String ecn;

    public static String hce;

    public static String glc;

    public static String kmg;

    public static String jne;

    public static String kdh;

    public static String mfh;

    public static String mlc;

    public static String nii;

    public static String cki;

    public static String aeb;

    public static String jhc;

    public static String dfn;

    public static String ndh;

    public static String hmd;

    public static String fmh;

    public static String laf;

    public static String flj;

    public static String cic;

    public static String fnj;

    public static String flg;

    public static String hgh;

    public static String jdg;

    public static String kei;

    public static String fnl;

    public static String fmm;

    public static String kfl;

    public static String aki;

    public static String njh;

    public static String nna;

    public static String bef;

    public static String kbh;

    public static String kmd;

    public static String jfk;

    public static String dhk;

    public static String ici;

    public static String lnc;

    public static String kdf;

    public static String ifa;

    public static String flk;

    public static String ali;

    public static String ffb;

    public static String jgg;

    public static String eih;

    public static String jnd;

    public static String eee;

    public static String nme;

    public static String min;

    public static String gde;

    public static String dee;

    public static String hdb;

    public static String nei;

    public static String lfn;

    public static String ilm;

    public static String agd;

    public static String jci;

    public static String emn;

    public static String jli;

    public static String jhi;

    public static String hki;

    public static String med;

    public static String beh;

    public static String aig;

    public static String gfi;

    public static String jgc;

    public static String cie;

    public static String egl;

    public static String cec;

    public static String kii;

    public static String dlj;

    public static String dgg;

    public static String ial;

    public static String ikd;

    public static String jld;

    public static String mfm;

    public static String bgn;

    public static String lbl;

    public static String bjc;

    public static String gfj;

    public static String ffi;

    public static String afk;

    public static String lhm;

    public static String dcd;

    public static String nml;

    public static String jcd;

    public static String emk;

    public static String hmm;

    public static String fag;

    public static String blk;

    public static String jng;

    public static String gil;

    public static String lmc;

    public static String hnf;

    public static String ian;

    public static String afl;

    public static String bdl;

    public static String fij;

    public static String ikj;

    public static String fdh;

    public static String fnk;

    public static String ecg;

    public static String hbl;

    public static String hjb;

    public static String aie;

    public static String gik;

    public static String gmc;

    public static String ehl;

    public static String gia;

    public static String kkb;

    public static String bgk;

    public static String kde;

    public static String djd;

    public static String dgm;

    public static String iih;

    public static String lic;

    public static String aem;

    public static String chc;

    public static String anh;

    public static String bjn;

    public static String gbg;

    public static String egd;

    public static String mfe;

    public static String mag;

    public static String bkd;

    public static String nmg;

    public static String mkd;

    public static String ijh;

    public static String cfa;

    public static String mjn;

    public static String hil;

    public static String aln;

    public static String bjf;

    public static String lda;

    public static String ddj;

    public static String ilh;

    public static String lag;

    public static String mma;

    public static String ddc;

    public static String eif;

    public static String jhn;

    public static String gfb;

    public static String bhc;

    public static String iig;

    public static String bcf;

    public static String amj;

    public static String kjc;

    public static String emd;

    public static String ccd;

    public static String dig;

    public static String cmk;

    public static String bjm;

    public static String gkf;

    public static String hmg;

    public static String ihg;

    public static String mbf;

    public static String ghf;

    public static String bkb;

    public static String nah;

    public static String nik;

    public static String bej;

    public static String gek;

    public static String ekl;

    public static String amh;

    public static String idd;

    public static String cle;

    public static String ncl;

    public static String lih;

    public static String hnm;

    public static String jgb;

    public static String dal;

    public static String cek;

    public static String kig;

    public static String mfl;

    public static String iag;

    public static String iem;

    public static String jhg;

    public static String kff;

    public static String chm;

    public static String hef;

    public static String hhm;

    public static String dai;

    public static String mke;

    public static String bae;

    public static String clc;

    public static String dil;

    public static String fib;

    public static String jjc;

    public static String eli;

    public static String ida;

    public static String bki;

    public static String ile;

    public static String gch;

    public static String gld;

    public static String gbf;

    public static String agk;

    public static String mcm;

    public static String njl;

    public static String abl;

    public static String imi;

    public static String hdf;

    public static String fgn;

    public static String anm;

    public static String fjh;

    public static String gid;

    public static String ijg;

    public static String acm;

    public static String fjm;

    public static String dhi;

    public static String jii;

    public static String agh;

    public static String bfm;

    public static String kaf;

    public static String bgc;

    public static String mdm;

    public static String ecm;

    public static String kal;

    public static String dif;

    public static String mje;

    public static String dnh;

    public static String mal;

    public static String gge;

    public static String ick;

    public static String ecl;

    public static String hkn;

    public static String gbe;

    public static String mmk;

    public static String adg;

    public static String chg;

    public static String jll;

    public static String eec;

    public static String gnk;

    public static String fjk;

    public static String nmb;

    public static String ldk;

    public static String bbj;

    public static String ehn;

    public static String igk;

    public static String gfg;

    public static String fme;

    public static String fjc;

    public static String bag;

    public static String chl;

    public static String kmb;

    public static String bcd;

    public static String enc;

    public static String and;

    public static String emh;

    public static String mfi;

    public static String chf;

    public static String djg;

    public static String hdl;

    public static String cnf;

    public static String lld;

    public static String acd;

    public static String lnn;

    public static String ifm;

    public static String faj;

    public static String ihj;

    public static String dkk;

    public static String cnh;

    public static String gij;

    public static String gke;

    public static String ahn;

    public static String nij;

    public static String aaa;

    public static String kkg;

    public static String gak;

    public static String ghh;

    public static String gga;

    public static String cnc;

    public static String lem;

    public static String jnn;

    public static String ebh;

    public static String lbd;

    public static String dda;

    public static String njj;

    public static String kce;

    public static String cha;

    public static String eid;

    public static String hkb;

    public static String gmb;

    public static String cmb;

    public static String cda;

    public static String gie;

    public static String lfi;

    public static String mcn;

    public static String jlj;

    public static String bdb;

    public static String lnj;

    public static String lam;

    public static String fff;

    public static String dhe;

    public static String del;

    public static String fah;

    public static String hbe;

    public static String lbm;

    public static String len;

    public static String mlf;

    public static String bmn;

    public static String mkg;

    public static String jec;

    public static String blc;

    public static String ink;

    public static String ncg;

    public static String gna;

    public static String kag;

    public static String ana;

    public static String ljc;

    public static String kan;

    public static String ane;

    public static String hjd;

    public static String hbm;

    public static String bme;

    public static String aeh;

    public static String dnm;

    public static String hjc;

    public static String hel;

    public static String kee;

    public static String dka;

    public static String hfi;

    public static String lbk;

    public static String kbj;

    public static String cbj;

    public static String lgj;

    public static String gei;

    public static String cmh;

    public static String bed;

    public static String abd;

    public static String ahm;

    public static String lmk;

    public static String nbf;

    public static String ahf;

    public static String lia;

    public static String gjd;

    public static String dce;

    public static String hbn;

    public static String had;

    public static String eef;

    public static String jie;

    public static String hic;

    public static String fhj;

    public static String fba;

    public static String kba;

    public static String ggk;

    public static String bhn;

    public static String gmh;

    public static String beb;

    public static String nhh;

    public static String nfd;

    public static String igc;

    public static String ldc;

    public static String nnb;

    public static String fnd;

    public static String caf;

    public static String igm;

    public static String bdn;

    public static String cjl;

    public static String dem;

    public static String hlg;

    public static String gih;

    public static String nai;

    public static String ccj;

    public static String gcd;

    public static String egg;

    public static String bai;

    public static String nkj;

    public static String dli;

    public static String eaf;

    public static String lbc;

    public static String bbf;

    public static String bdc;

    public static String cje;

    public static String hkk;

    public static String lbf;

    public static String lfd;

    public static String jgk;

    public static String aib;

    public static String dih;

    public static String ema;

    public static String kcb;

    public static String glb;

    public static String lkj;

    public static String mmh;

    public static String nmk;

    public static String eed;

    public static String akc;

    public static String ccf;

    public static String nhj;

    public static String lhg;

    public static String adl;

    public static String ldl;

    public static String enk;

    public static String mmi;

    public static String bcb;

    public static String kje;

    public static String jbn;

    public static String mbd;

    public static String age;

    public static String cga;

    public static String jbh;

    public static String hfk;

    public static String ehj;

    public static String nfl;

    public static String cli;

    public static String gfl;

    public static String gme;

    public static String fld;

    public static String mcg;

    public static String jhd;

    public static String acg;

    public static String lga;

    public static String fai;

    public static String dmj;

    public static String nlc;

    public static String ajg;

    public static String nhn;

    public static String bgi;

    public static String fce;

    public static String lgi;

    public static String lhl;

    public static String nbl;

    public static String lmb;

    public static String mli;

    public static String gaf;

    public static String ndg;

    public static String bfi;

    public static String lkd;

    public static String fmi;

    public static String egn;

    public static String dnj;

    public static String njn;

    public static String bgj;

    public static String ddf;

    public static String ejn;
    /**
     * Callers refer to these fields, and the ones above, by name at compile time. Renaming or
     * deleting one therefore breaks every class that reads it. A newly added field gets no value
     * from this class's own code and stays null unless initializeMessages assigns it. Because
     * every field is public and non-final, any class can also overwrite a value after
     * initialization, and all readers then see the new value.
     */
    public static String APPEARANCE_COUNT_MISMATCH;
    public static String AXIS_ORDER_IS_NULL;
    public static String DATA_SOURCE_ALREADY_REGISTERED;
    public static String DEFAULT_DATA_SET_LABEL;
    public static String DRAW_MODE_CHANGE_NOT_ALLOWED;
    public static String NON_FINITE_VALUE;
    public static String NULL_ARGUMENT;
    public static String NULL_BACKGROUND_COLOR;
    public static String NULL_DATA;
    public static String NULL_PARAMETER;
    public static String SIZE_MISMATCH;
    public static String snapshotLoadErrorFormat;
    public static String snapshotsNotAvailable;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * With only this private constructor, no code outside the class can create an instance. A
     * subclass declared elsewhere also could not compile, because its constructor would have no
     * accessible superclass constructor to call. All access therefore goes through the static
     * fields, whose first outside read triggers the static initializer above.
     */
    private Messages() {
    }
}
