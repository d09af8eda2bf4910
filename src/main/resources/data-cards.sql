-- the identity documents a cardholder of each country may register with
INSERT IGNORE INTO card_id_type_config (id, code, id_type)
VALUES (100, 'US', 'PASSPORT,ID_CARD,DRIVERS'),
       (101, 'CN', 'ID_CARD,PASSPORT'),
       (102, 'HK', 'ID_CARD,PASSPORT'),
       (103, 'GB', 'PASSPORT,DRIVERS,RESIDENCE_PERMIT');
