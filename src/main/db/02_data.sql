-- Database version: must equal the manifest's versionName (1.0.0).
INSERT INTO TableVersion (Module, Majeur, Mineur, Release) VALUES ('Huber360', 1, 0, 0);
