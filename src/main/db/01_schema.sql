-- Schema of assets/Huber360.db. Column names are those the db/*DataSource classes use.
-- DateTime 'NULL' (the text) marks a session or exercise not done yet.

CREATE TABLE TableVersion (
    _id INTEGER PRIMARY KEY,
    Module TEXT,
    Majeur INTEGER,
    Mineur INTEGER,
    Release INTEGER
);

CREATE TABLE TableKine (
    _id INTEGER PRIMARY KEY,
    Nom TEXT,
    Prenom TEXT,
    Titre TEXT,
    Adresse TEXT,
    Ville TEXT,
    CodePostal TEXT,
    Telephone TEXT,
    TelPortable TEXT,
    Email TEXT
);

CREATE TABLE TablePatient (
    _id INTEGER PRIMARY KEY,
    Nom TEXT,
    Prenom TEXT,
    NIR TEXT,
    Sexe INTEGER,
    DateDeNaissance TEXT,
    Poids INTEGER,
    Taille INTEGER,
    Profession TEXT,
    Adresse TEXT,
    Ville TEXT,
    CodePostal TEXT,
    Telephone TEXT,
    TelPortable TEXT,
    Email TEXT,
    Lateralite INTEGER,
    Medecin TEXT,
    MedecinMail TEXT,
    Login TEXT,
    Password TEXT,
    IDKine INTEGER
);

CREATE TABLE TableAnamnese (
    _id INTEGER PRIMARY KEY,
    IDPatient INTEGER,
    DateTime TEXT
);

CREATE TABLE TableZone (
    _id INTEGER PRIMARY KEY,
    IDAnamnese INTEGER,
    IsFront INTEGER,
    RatioX REAL,
    RatioY REAL,
    Description TEXT
);

-- The ten scores are read and written by position, in this order.
CREATE TABLE TableQuestionnaire (
    _id INTEGER PRIMARY KEY,
    IDPatient INTEGER,
    DateTime TEXT,
    QuestionDormir INTEGER,
    QuestionReveil INTEGER,
    QuestionTravail INTEGER,
    QuestionStress INTEGER,
    QuestionExercice INTEGER,
    QuestionBoire INTEGER,
    QuestionFumer INTEGER,
    QuestionAlimentation INTEGER,
    QuestionLimite INTEGER,
    QuestionSante INTEGER
);

-- A new bilan is inserted with IDPatient and DateTime only.
CREATE TABLE TableBilan (
    _id INTEGER PRIMARY KEY,
    IDPatient INTEGER,
    DateTime TEXT,
    StepMask INTEGER DEFAULT 0,
    FreqCardiaque INTEGER,
    Poids INTEGER,
    WalkMax INTEGER,
    WalkMin INTEGER,
    WalkStepsNumber INTEGER,
    TempsUnipodalLeft INTEGER,
    TempsUnipodalRight INTEGER,
    StabilityLimit0 INTEGER,
    StabilityLimit1 INTEGER,
    StabilityLimit2 INTEGER,
    StabilityLimit3 INTEGER,
    StabilityLimit4 INTEGER,
    StabilityLimit5 INTEGER,
    StabilityLimit6 INTEGER,
    StabilityLimit7 INTEGER,
    MobilityLimit0 INTEGER,
    MobilityLimit1 INTEGER,
    MobilityLimit2 INTEGER,
    MobilityLimit3 INTEGER,
    MobilityLimit4 INTEGER,
    MobilityLimit5 INTEGER,
    MobilityLimit6 INTEGER,
    MobilityLimit7 INTEGER,
    PushLeftStrength INTEGER,
    PushRightStrength INTEGER,
    PullLeftStrength INTEGER,
    PullRightStrength INTEGER,
    CoordinationStep INTEGER,
    CoordinationTime INTEGER
);

-- Reserved programmes are inserted without a name.
CREATE TABLE TableProgramme (
    _id INTEGER PRIMARY KEY,
    Nom TEXT DEFAULT '',
    Reserved INTEGER,
    IDPatient INTEGER,
    Position INTEGER
);

CREATE TABLE TableSeance (
    _id INTEGER PRIMARY KEY,
    Position INTEGER,
    DateTime TEXT DEFAULT 'NULL',
    IDProgramme INTEGER
);

-- IDProtocole points to TableProtocole when Type = 1, to TableProtocoleLibre when Type = 2.
CREATE TABLE TableExercice (
    _id INTEGER PRIMARY KEY,
    IDSeance INTEGER,
    IDProtocole INTEGER,
    Position INTEGER,
    DateTime TEXT DEFAULT 'NULL',
    TimeSpan INTEGER,
    Level INTEGER,
    Type INTEGER,
    PlateauCoord INTEGER,
    NbHitsPlateau INTEGER,
    ForceMoyenneGauche INTEGER,
    PoigneeCoordGauche INTEGER,
    NbHitsGauche INTEGER,
    ForceMoyenneDroite INTEGER,
    PoigneeCoordDroite INTEGER,
    NbHitsDroite INTEGER,
    FreqCardiaqueMoyenne INTEGER
);

CREATE TABLE TableRepertoireProtocoleLibre (
    _id INTEGER PRIMARY KEY,
    Nom TEXT
);

-- Column order is the free-protocol export header's order.
CREATE TABLE TableProtocoleLibre (
    _id INTEGER PRIMARY KEY,
    Nom TEXT,
    TargetType INTEGER,
    CalibrateStrength INTEGER,
    IDPatient INTEGER,
    IDRepertoire INTEGER
);

-- _id and IDProtocoleLibre must stay first: the free-protocol import rewrites them by position.
CREATE TABLE TableEtape (
    _id INTEGER PRIMARY KEY,
    IDProtocoleLibre INTEGER,
    Position INTEGER,
    ActionPicture TEXT,
    Instruction TEXT,
    ActionDuration INTEGER,
    BreakDuration INTEGER,
    WaitDuration INTEGER,
    NbSerie INTEGER,
    NbRepetition INTEGER,
    HandleTargetSize INTEGER,
    HandleStrengthRatio INTEGER,
    HandleLeft INTEGER,
    HandleRight INTEGER,
    BoardTargetType INTEGER,
    BoardTargetSize INTEGER,
    BoardTargetNumber INTEGER,
    BoardTargetCenterX INTEGER,
    BoardTargetCenterY INTEGER,
    BoardTargetStaticCenter2X INTEGER,
    BoardTargetStaticCenter2Y INTEGER,
    BoardTargetEllipticalWidth INTEGER,
    BoardTargetEllipticalLength INTEGER,
    BoardTargetEllipticalInclination INTEGER,
    BoardTargetEllipticalVelocity INTEGER,
    BoardTargetEllipticalSensHoraire INTEGER,
    BoardTargetRandomThickness INTEGER,
    BoardTargetRandomDistributedDraw INTEGER,
    TrajectoryType INTEGER,
    TrajectoryAmplitude REAL,
    TrajectoryRotation REAL,
    TrajectoryWidth INTEGER,
    TrajectoryLength INTEGER,
    TrajectoryVelocity INTEGER,
    TrajectoryAcceleration INTEGER,
    TrajectorySensHoraire INTEGER,
    TrajectoryReverseDirection INTEGER,
    TrajectoryEllipseInclination INTEGER,
    TrajectoryPositionRandomMode INTEGER,
    TrajectoryPositionDistributedDraw INTEGER,
    TrajectoryPositionThickness INTEGER,
    TrajectorySpiralNbSpires INTEGER,
    TrajectorySpiralSymetricalReturn INTEGER,
    TrajectoryAmplitude2 REAL,
    TrajectoryRotation2 REAL,
    TrajectoryAmplitude3 REAL,
    TrajectoryRotation3 REAL,
    TrajectorySunAngle INTEGER,
    TrajectorySunAngleStep INTEGER,
    TrajectoryRoseE REAL,
    TrajectoryRoseP INTEGER,
    TrajectoryRoseQ INTEGER,
    TrajectoryRandomVelocityMin INTEGER,
    TrajectoryRandomVelocityMax INTEGER,
    TrajectoryBarbedRadius INTEGER,
    TrajectoryBarbedRoundNumber INTEGER
);

-- Read-only protocol catalogue, a nested set (Depth, Left, Right). NomEn and NomCompletEn are the
-- translated names (strings column_nom_traduit / column_nom_complet_traduit). The step columns
-- are those of TableEtape, except Instruction: here the number n of the string instruction<n>.
CREATE TABLE TableProtocole (
    _id INTEGER PRIMARY KEY,
    Nom TEXT,
    NomComplet TEXT,
    Depth INTEGER,
    Left INTEGER,
    Right INTEGER,
    NomEn TEXT,
    NomCompletEn TEXT,
    TargetType INTEGER,
    ActionPicture TEXT,
    Instruction INTEGER,
    ActionDuration INTEGER,
    BreakDuration INTEGER,
    WaitDuration INTEGER,
    NbSerie INTEGER,
    NbRepetition INTEGER,
    HandleTargetSize INTEGER,
    HandleStrengthRatio INTEGER,
    HandleLeft INTEGER,
    HandleRight INTEGER,
    BoardTargetType INTEGER,
    BoardTargetSize INTEGER,
    BoardTargetNumber INTEGER,
    BoardTargetCenterX INTEGER,
    BoardTargetCenterY INTEGER,
    BoardTargetStaticCenter2X INTEGER,
    BoardTargetStaticCenter2Y INTEGER,
    BoardTargetEllipticalWidth INTEGER,
    BoardTargetEllipticalLength INTEGER,
    BoardTargetEllipticalInclination INTEGER,
    BoardTargetEllipticalVelocity INTEGER,
    BoardTargetEllipticalSensHoraire INTEGER,
    BoardTargetRandomThickness INTEGER,
    BoardTargetRandomDistributedDraw INTEGER,
    TrajectoryType INTEGER,
    TrajectoryAmplitude REAL,
    TrajectoryRotation REAL,
    TrajectoryWidth INTEGER,
    TrajectoryLength INTEGER,
    TrajectoryVelocity INTEGER,
    TrajectoryAcceleration INTEGER,
    TrajectorySensHoraire INTEGER,
    TrajectoryReverseDirection INTEGER,
    TrajectoryEllipseInclination INTEGER,
    TrajectoryPositionRandomMode INTEGER,
    TrajectoryPositionDistributedDraw INTEGER,
    TrajectoryPositionThickness INTEGER,
    TrajectorySpiralNbSpires INTEGER,
    TrajectorySpiralSymetricalReturn INTEGER,
    TrajectoryAmplitude2 REAL,
    TrajectoryRotation2 REAL,
    TrajectoryAmplitude3 REAL,
    TrajectoryRotation3 REAL,
    TrajectorySunAngle INTEGER,
    TrajectorySunAngleStep INTEGER,
    TrajectoryRoseE REAL,
    TrajectoryRoseP INTEGER,
    TrajectoryRoseQ INTEGER,
    TrajectoryRandomVelocityMin INTEGER,
    TrajectoryRandomVelocityMax INTEGER,
    TrajectoryBarbedRadius INTEGER,
    TrajectoryBarbedRoundNumber INTEGER
);
